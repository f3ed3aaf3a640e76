/*
 * Builds an HTML anchor that leads back one level in the menu tree, or returns null when there is
 * no higher level. When msg equals the current transaction id, the parent is found by scanning
 * MenuTreeDef for the tree node whose comma-separated children include the request's ParentName.
 * Otherwise collectMenuPaths walks the tree from waproot, and the link uses the second-to-last
 * entry of the path stored for the transaction's product. Both setters must be called before
 * getMessage, because both branches read per-user resources from ruleAttribute and the second one
 * maps transaction codes to product ids through rolePool.
 */
package com.melvitix.uibs.tag.msgresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.channel.http.tag.MsgResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Workflow菜单解析
 * 根据Workflow请求TrsCode即Menu的父树节点，生成返回上一级菜单的链接。
 */
public class WMenuLink implements MsgResolver{
	
	/**
	 * 系统规则，提供MenuTreeDef和Menu资源
	 */
	private CachedBankRuleAttribute ruleAttribute;
	
	/**
	 * 交易组角色池，用于根据交易码获取产品号
	 */
	private JdbcTrsGroupRole rolePool;
	
	/**
	 * Receives the warning that collectMenuPaths writes when a tree node has no Menu rule.
	 */
	private Log log = LogFactory.getLog(this.getClass());

	public String getMessage(Context cnx, Object msg, Object text) {
		IbsUser user = (IbsUser)cnx.getUser();
		Map menuTreeDef = ruleAttribute.getResource(user, "MenuTreeDef");
		
		String trsCode = cnx.getTransactionId();
		if (trsCode.equals(msg)) {
			//当前面板的父树节点
			String parentName = cnx.getString("ParentName");
			if (parentName.equals("waproot")) {
				return null; //已经是根节点，没有上一级
			}
			//寻找父树节点的父树节点，并进行跳转
			for (Iterator it = menuTreeDef.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry)it.next();
				BankSysRule menuRule = (BankSysRule)entry.getValue();
				String ruleDef = menuRule.getRuleDef().trim();
				if (ruleDef.length() > 0) {
					String[] ruleDefRealArray = ruleDef.split(",");
					for (int i = 0; i < ruleDefRealArray.length; i++) {
						if (ruleDefRealArray[i].equals(parentName)) {
							//找到，上层树节点
							String menuParentName = (String)entry.getKey();
							return new StringBuffer()
								.append("<a href=\"")
								.append(msg)
								.append(".do?")
								.append("ParentName")
								.append("=")
								.append(menuParentName)
								.append("\">")
								.append(text)
								.append("</a>")
								.toString();
						}
					}
				}
			}
			
			return null;
		} else {  //非当前面板，根据菜单路径查找上一级
			Map menuDef = ruleAttribute.getResource(user, "Menu");
			
			// Filled with product id to path list. For example, a leaf reached through waproot and
			// acct is stored as [waproot, acct, leaf], so the link below points to acct.
			Map path = new HashMap();
			collectMenuPaths(null, "waproot", menuTreeDef, menuDef, path);
			
			List pathList = (List)path.get(rolePool.getProductIdByTrsCode(trsCode));
			// A product with no leaf in the menu has no path, and a one-element path is the root
			// alone, so there is no level to go back to.
			if (pathList == null || pathList.size() <= 1) {
				return null;
			} else {
				String menuParentName = (String)pathList.get(pathList.size() - 2);
				return new StringBuffer()
					.append("<a href=\"")
					.append(msg)
					.append(".do?")
					.append("ParentName")
					.append("=")
					.append(menuParentName)
					.append("\">")
					.append(text)
					.append("</a>")
					.toString();
			}			
		}
	}

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute ruleAttribute) {
		this.ruleAttribute = ruleAttribute;
	}
	
	/**
	 * 不需要转换
	 */
	public boolean isConvert() {
		return false;
	}
	
	/**
	 * Depth-first walk in which myPath joins the names from the root with dots. A name with a Menu
	 * rule but no MenuTreeDef rule is a leaf, and its path is stored under its product id,
	 * replacing any earlier leaf of the same product. A tree node recurses into each of its
	 * comma-separated children. A name without a Menu rule is logged and skipped along with its
	 * whole subtree.
	 */
	private void collectMenuPaths(String menuPath, String menuItem, Map menuTreeDef, Map menuDef, Map path) {
		String myPath = (menuPath == null) ? menuItem : menuPath + "." + menuItem;
		BankSysRule menuRule = (BankSysRule)menuDef.get(menuItem);
		if (menuRule != null) {
			String[] menuDefRealArray = menuRule.getRuleDef().split(",");  //cls,trsCode
			BankSysRule menuTreeRule = (BankSysRule)menuTreeDef.get(menuItem);
			if (menuTreeRule == null) {  //Menu-Leaf
				//去掉最后一个'.'之后的部分得到交易码
				String trsCode = menuDefRealArray[1].substring(0, menuDefRealArray[1].lastIndexOf('.'));
				path.put(rolePool.getProductIdByTrsCode(trsCode), Arrays.asList(myPath.split("\\.")));
			} else {  //Menu-Tree
				String ruleDef = menuTreeRule.getRuleDef().trim();
				if (ruleDef.length() > 0) {
					String[] menuTreeDefRealArray = ruleDef.split(",");
					for (int i = 0; i < menuTreeDefRealArray.length; i++) {
						collectMenuPaths(myPath, menuTreeDefRealArray[i], menuTreeDef, menuDef, path);
					}
				}
			}
		} else {
			log.warn(new StringBuffer()
				.append("pls_config_menu_in_rule: ")
				.append(menuItem)
				.toString());
		}
	}
	
	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
}
