/*
 * Compares a single rule definition with an expected value. source names the rule as
 * InfoName.FieldName, and the rule is looked up for the user or, when there is no user, for the
 * bank given by BankId. defaultRuleDef is used only when no rule is found. The result is true only
 * when the definition exactly matches target.
 */
package com.melvitix.uibs.tag.rulecheck;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.RuleCheck;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

/**
 * 最简单的判断，将TargetValue跟规则库比较
 */
public class SimpleCheck implements RuleCheck {

	private CachedBankRuleAttribute ruleAttribute;
	
	private CachedBankPool bankPool;
	
	public boolean check(Context context, Object source, Object target,
			String defaultRuleDef) {
		
		String info = (String)source;
		String expected = (String)target;
		
		int index = info.indexOf('.');
		// The split is at the first '.', so A.B.C gives info A and field B.C. A source with no '.'
		// or with a leading '.' is rejected.
		if (index <= 0) {
			throw new PeRuntimeException(
					"Invalid_Parameter", 
					new Object[]{source, target, defaultRuleDef});
		}
		
		String infoName = info.substring(0, index);
		String fieldName = info.substring(index + 1);
		
		IbsUser user = (IbsUser)context.getUser();
		BankSysRule trssysrule = null;
		if (user != null) {
			trssysrule = ruleAttribute.getResourceWithNull(user, infoName, fieldName);
		} else {
			//没有用户时，根据BankId检查
			String bankId = context.getString("BankId");
			if (bankId == null) {
				throw new PeRuntimeException(
						"uibs.both_user_and_bankid_is_null", 
						new Object[]{context.getTransactionId()});
			}
			Bank bank = bankPool.getResource(bankId);
			if (bank == null) {
				throw new PeRuntimeException(
						"uibs.invalid_bankid", 
						new Object[]{context.getTransactionId()});
			}
			String strSeq = bank.getBankSeq().toString();
			trssysrule = ruleAttribute.getResourceWithNull(strSeq, infoName, fieldName);
		}
		
		// defaultRuleDef is the fallback definition when no rule exists. If both are absent, it throws.
		String ruleDef = defaultRuleDef;
		// A rule that is found always takes precedence over defaultRuleDef, even when a default is
		// given.
		if (trssysrule != null)
			ruleDef = trssysrule.getRuleDef();

		if (ruleDef == null) {
			throw new PeRuntimeException(
					"Sys_Rule_Not_Set", 
					new Object[]{infoName, fieldName});
		}
		
		// The comparison is case-sensitive and does no trimming, so a rule of Y does not match an
		// expected y.
		if (ruleDef.equals(expected)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 设置银行池
	 * @param bankPool CachedBankPool，银行池
	 */
	public void setCachedBankPool(CachedBankPool bankPool) {
		this.bankPool = bankPool;
	}	
	
	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute ruleAttribute) {
		this.ruleAttribute = ruleAttribute;
	}
}
