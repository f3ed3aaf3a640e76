/*
 * Returns true only when the FieldFilter switch RelatedMenu is Y for the user and the RelatedMenu
 * rule for the current transaction has a non-blank definition. The other three arguments are
 * ignored.
 */
package com.melvitix.uibs.tag.rulecheck;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.RuleCheck;
import com.melvitix.pe.core.Context;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

/**
 * 根据条件判断是否显示相关菜单
 *
 */
public class CheckRelatedMenu implements RuleCheck{
	/**
	 * 系统规则
	 */
	private CachedBankRuleAttribute ruleAttribute;

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute ruleAttribute) {
		this.ruleAttribute = ruleAttribute;
	}
	
	public boolean check(Context con, Object arg1, Object arg2, String arg3) {
		IbsUser user = (IbsUser)con.getUser();
		BankSysRule trsSysRule = ruleAttribute.getResource(user, "FieldFilter", "RelatedMenu");
		if (trsSysRule.getRuleDef().equals("Y")) {
			try{
				String target = con.getTransactionId();
				trsSysRule = ruleAttribute.getResource(user, "RelatedMenu", target);
				String ruleDef = trsSysRule.getRuleDef().trim();
				if(ruleDef.length() > 0)
					return true;
				else
					return false;
			}catch(Exception ex){
				return false;
			}
		}
		return false;
	}

}
