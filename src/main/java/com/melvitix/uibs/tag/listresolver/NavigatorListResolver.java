/*
 * Finds the breadcrumb path of menu names leading to the current transaction's product. Each call
 * walks the whole menu tree from "root" using the "MenuTreeDef" and "Menu" rule maps. At every
 * leaf it takes a transaction code from the leaf's action, maps that code to a product, and
 * records the node names below root. getList then picks the path for the current transaction's
 * product, or null when no leaf recorded one.
 */
package com.melvitix.uibs.tag.listresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.channel.http.tag.ListResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class NavigatorListResolver implements ListResolver {

	private CachedBankRuleAttribute ruleAttribute;

	private JdbcTrsGroupRole rolePool;

	protected Log log = LogFactory.getLog(getClass());
	
	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.ruleAttribute = cachedBankRuleAttribute;
	}

	public List getList(Context context, Object param, Object option,
			String nullValue) {
		IbsUser user = (IbsUser) context.getUser();
		Map trees = ruleAttribute.getResource(user, "MenuTreeDef");
		Map menus = ruleAttribute.getResource(user, "Menu");
		Map paths = new HashMap();
		// The whole tree is walked on every call, without any role check. paths maps product id to
		// path.
		walk(null, "root", trees, menus, paths);
		String trs = context.getTransactionId();
		// HashMap accepts a null key, so a transaction with no product finds any path stored for a
		// leaf whose code also had no product.
		return (List)paths.get(rolePool.getProductIdByTrsCode(trs));
	}
		
	private void walk(String parentName, String name, Map trees, Map menus, Map paths) {		
		String fullName = null;
		// fullName builds the dotted path from the top, e.g. "root.Pay.Transfer".
		if (parentName == null) {
			fullName = name;
		} else {
			fullName = new StringBuffer(parentName).append(".")
					.append(name).toString();
		}
		BankSysRule menu = (BankSysRule) menus.get(name);
		if (menu == null) {
			log.warn(new StringBuffer("pls_config_menu_in_rule: ").append(name)
					.toString());
			return;
		} else {
			String[] menuFields = menu.getRuleDef().split(",");
			BankSysRule tree = (BankSysRule) trees.get(name);
			if (tree == null) {
				// For example action "transfer.do" gives transaction code "transfer". The action
				// must contain a dot, and the rule must have a second field.
				String action = menuFields[1];
				int j = action.lastIndexOf('.');
				String trs = action.substring(0, j);
				// Strips the first segment, "root", so "root.Pay.Transfer" becomes the list [Pay,
				// Transfer].
				fullName = fullName.substring(fullName.indexOf('.') + 1);
				// When several leaves map to the same product, the one visited last in walk order
				// keeps its path.
				paths.put(rolePool.getProductIdByTrsCode(trs), Arrays.asList(fullName.split("\\."))); 
			} else {
				String menuDefs = tree.getRuleDef().trim();
				if (menuDefs.length() > 0) {
					String[] subMenuNames = menuDefs.split(",");
					for (int i = 0; i < subMenuNames.length; i++) {
						this.walk(fullName, subMenuNames[i], trees,
								menus, paths);
					}
				}
			}
		}
	}

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
}
