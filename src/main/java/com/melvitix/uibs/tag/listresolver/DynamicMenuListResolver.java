/*
 * Builds the menu entries visible to the user's role from two per-bank rule maps. "MenuTreeDef"
 * lists a node's children as comma-separated names, and "Menu" gives each node a role and an
 * action separated by commas. buildMenu recursively turns a start node into a Menu tree, dropping
 * nodes the role cannot reach and branches left with no children. getList then flattens that tree
 * in the shape chosen by option: Tree (also when option is null), MultiLevel, TopLevel,
 * SingleLevel or "SubTree.<name>". Each item is a map with "parent", "name" and "leaf", plus
 * "action" for leaves. The map's leaf flag is a string, "true" or "false".
 */
package com.melvitix.uibs.tag.listresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.accesscontrol.rc.support.RolePool;
import com.melvitix.pe.channel.http.Menu;
import com.melvitix.pe.channel.http.tag.ListResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.Role;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DynamicMenuListResolver implements ListResolver {

	private CachedBankRuleAttribute ruleAttribute;

	private RolePool rolePool;

	protected Log log = LogFactory.getLog(getClass());

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.ruleAttribute = cachedBankRuleAttribute;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melvitix.pe.channel.http.tag.ListResolver#getList(com.melvitix.pe.core.Context,
	 *      java.lang.Object, java.lang.Object, java.lang.String)
	 */
	public List getList(Context context, Object param, Object option,
			String nullValue) {
		IbsUser user = (IbsUser) context.getUser();
		Map trees = ruleAttribute.getResource(user, "MenuTreeDef");
		Map menus = ruleAttribute.getResource(user, "Menu");
		String type = (String) option;
		// Unlike the other types, param is used as given, with no blank-to-root default. A node that
		// is absent or hidden from the role gives an empty list, as it does for the other types.
		if (type != null && type.equals("SingleLevel")) {
			Menu m = this.buildMenu((String) param, trees, menus, user
					.getRole(), true);
			return m == null ? new ArrayList() : singleLevelItems(m);
		}
		Menu menu = null;
		// A blank or non-String param starts the build from the "root" node.
		if (param instanceof String && ((String) param).trim().length() > 0) {
			menu = this.buildMenu((String) param, trees, menus, user
					.getRole(), true);
		} else {
			menu = this.buildMenu("root", trees, menus, user.getRole(),
					true);
		}
		if (type == null || type.equals("Tree"))
		{
			// Pre-order flattening: each branch entry is followed directly by its descendants.
			List items = new ArrayList();
			if (menu != null)
				addTreeItems(items, menu);
			return items;
		}else if(type.equals("MultiLevel"))
		{
			List items = new ArrayList();
			if (menu != null)
				addMultiLevelItems(items, menu, 1);
			return items;
		}else if(type.equals("TopLevel"))
		{
			// Only the start node's direct children are listed, with no recursion.
			return menu == null ? new ArrayList() : topLevelItems(menu);
		}else if(type.startsWith("SubTree."))
		{
			// For example "SubTree.Payments" searches below the start node for a node named
			// "Payments". The start node itself is never matched, and the items listed are that
			// node's descendants.
			Menu subMenu = menu == null ? null : findSubMenu(menu, type.substring("SubTree.".length()));
			List items = new ArrayList();
			if (subMenu != null)
				addTreeItems(items, subMenu);
			return items;
		}else
		{
			// An unrecognised option yields null rather than an empty list.
			return null;
		}		
	}

	/**
	 * Checks all direct children first, then recurses into each branch child in order. The first
	 * match found is returned, so a match one level down wins over deeper ones in earlier
	 * siblings.
	 */
	private Menu findSubMenu(Menu menu, String name) {
		List menus = menu.getMenus();
		if (menus != null) {
			for (Iterator i = menus.iterator(); i.hasNext();) {
				Menu m = (Menu) i.next();
				if (m.getName().equals(name)) {
					return m;
				}
			}
			for (Iterator i = menus.iterator(); i.hasNext();) {
				Menu m = (Menu) i.next();
				if (m.getMenus() != null) {
					Menu subMenu = findSubMenu(m, name);
					if (subMenu != null) {
						return subMenu;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Appends one entry per child. Branch children recurse right after their own entry, so
	 * "parent" links each row to the row that introduced it.
	 */
	private void addTreeItems(List items, Menu menu) {
		List menus = menu.getMenus();
		if (menus != null) {
			for (Iterator i = menus.iterator(); i.hasNext();) {
				Menu m = (Menu) i.next();
				Map line = new HashMap();
				items.add(line);
				line.put("parent", menu.getName());
				line.put("name", m.getName());
				if (m.getMenus() == null) {
					line.put("action", m.getAction());
					line.put("leaf", "true");
				}else
				{
					line.put("leaf", "false");
					addTreeItems(items, m);
				}
			}
		}
	}

	private List topLevelItems(Menu menu) {
		List menus = menu.getMenus();
		List items = new ArrayList();
		if(menus != null)
		{
			for (Iterator i = menus.iterator(); i.hasNext();) {
				Menu m = (Menu) i.next();
				Map item = new HashMap();
				items.add(item);
				item.put("parent", menu.getName());
				item.put("name", m.getName());
				if(m.getMenus() == null)
				{
					item.put("action", m.getAction());
					item.put("leaf", "true");
				}else
				{
					item.put("leaf", "false");
				}
			}
		}
		return items;
	}

	/**
	 * list holds one inner list per depth, with level 1 at index 0. For example, root children A
	 * (a branch holding A1) and B give [[A, B], [A1]]. Entries from every branch at the same depth
	 * share one inner list, in visit order.
	 */
	private void addMultiLevelItems(List list, Menu menu, int level) {
		List menus = menu.getMenus();		
		List items;
		// Recursion goes one level deeper at a time, so a new inner list is needed exactly when
		// list.size() is level - 1.
		if (list.size() < level) {			
			items = new ArrayList();
			list.add(items);
		}else
		{
			items = (List)list.get(level - 1);
		}		
		if (menus != null) {
			for (Iterator i = menus.iterator(); i.hasNext();) {
				Menu m = (Menu) i.next();				
				Map item = new HashMap();
				items.add(item);
				item.put("parent", menu.getName());
				item.put("name", m.getName());
				if(m.getMenus() == null)
				{
					item.put("action", m.getAction());
					item.put("leaf", "true");
				}else
				{
					item.put("leaf", "false");
					addMultiLevelItems(list, m, level + 1);
				}
			}
		}
	}

	private Menu buildMenu(String name, Map trees, Map menus, Role role,
			boolean checkEmptyNode) {
		// A node with no "MenuTreeDef" entry is treated as a leaf.
		BankSysRule tree = (BankSysRule) trees.get(name);
		boolean leaf = false;
		if (tree == null) {
			leaf = true;
		}
		BankSysRule task = (BankSysRule) menus.get(name);
		// Every node, branch or leaf, needs a "Menu" rule; otherwise it is dropped with a warning.
		if (task == null) {
			log.warn(new StringBuffer("pls_config_menu_in_rule: ").append(name)
					.toString());
			return null;
		} else {
			// For example "ROLE_PAY,pay.do" gives role "ROLE_PAY" and action "pay.do". An empty
			// first field skips the role check. A leaf needs the second field for its action.
			String[] taskDefs = task.getRuleDef().split(",");
			if (taskDefs.length > 0 && taskDefs[0].length() > 0) {
				try {
					Role taskRole = rolePool.getRole(taskDefs[0]);
					// A leaf needs the user's role to imply the node's role. A branch only needs
					// the two roles to be related, and its children are then filtered one by one.
					if (leaf) {
						if (!role.implies(taskRole)) {
							return null;
						}
					} else {
						if (!RolePool.isRelated(taskRole, role)) {
							return null;
						}
					}
				} catch (Exception e) {
					log.warn(new StringBuffer("pls_config_role: ").append(
							taskDefs[0]).toString(), e);
					// Any failure while looking up or comparing the role drops the node.
					return null;
				}
			}
			if (tree == null) {
				Menu menu = new Menu();
				menu.setName(name);
				menu.setAction(taskDefs[1]);
				return menu;
			} else {
				String menuDefs = tree.getRuleDef().trim();
				if (menuDefs.length() > 0) {
					List subMenus = new ArrayList();
					String[] subMenuNames = menuDefs.split(",");
					for (int i = 0; i < subMenuNames.length; i++) {
						Menu subMenu = this.buildMenu(subMenuNames[i], trees,
								menus, role, checkEmptyNode);
						if (subMenu != null) {
							subMenus.add(subMenu);
						}
					}
					// getList always passes true, so a branch whose children were all dropped is
					// removed too. A branch with an empty child list is also dropped.
					if (!checkEmptyNode || subMenus.size() > 0) {
						Menu menu = new Menu();
						menu.setName(name);
						menu.setMenus(subMenus);
						return menu;
					}
				}
				return null;
			}
		}
	}

	/**
	 * Same shape as topLevelItems; getList uses it for "SingleLevel", where the start node is
	 * param as given, with no "root" default.
	 */
	private List singleLevelItems(Menu menu) {
		List menus = menu.getMenus();
		List items = new ArrayList();
		if(menus != null)
		{
			for (Iterator i = menus.iterator(); i.hasNext();) {
				Menu m = (Menu) i.next();
				Map item = new HashMap();
				items.add(item);
				item.put("parent", menu.getName());
				item.put("name", m.getName());
				if(m.getMenus() == null)
				{
					item.put("action", m.getAction());
					item.put("leaf", "true");
				}else
				{
					item.put("leaf", "false");
				}
			}
		}
		return items;
	}

	public void setRolePool(RolePool rolePool) {
		this.rolePool = rolePool;
	}
}
