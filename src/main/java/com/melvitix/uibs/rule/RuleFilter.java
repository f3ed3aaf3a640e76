/*
 * Decides per field whether a FieldFilter rule applies, returning a boolean from the rule found
 * for the current user or bank. The rule id is the transaction's product id (or the transaction
 * code when there is none) joined with the short field name. The rule is looked up by user when
 * someone is logged in, otherwise by the bank of the context's BankId.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.AbstractBreakableValidator;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;

import java.util.Map;

public class RuleFilter extends AbstractBreakableValidator {
	private CachedBankRuleAttribute cachedBankRuleAttribute;
	private CachedBankPool cachedBankPool;
	private JdbcTrsGroupRole rolePool;
	public boolean validate(
		String fieldName,
		Object object,
		Map parms,
		String errKey,
		Context ctx)
		throws ValidationException {

		String shortName = fieldName;
		// The short name is the text after the last dot, so "acct.amount" gives "amount"; a name
		// with no dot is used whole.
		int i = fieldName.lastIndexOf('.');
		if (i >= 0)
			shortName = fieldName.substring(i + 1);

		String trsCode = ctx.getTransactionId();
		
		String productId=rolePool.getProductIdByTrsCode(ctx.getTransactionId());
		String ruleId=new StringBuffer(productId==null?trsCode:productId).append('.').append(shortName).toString();
		IbsUser user = (IbsUser) ctx.getUser();
		if (user != null) {
		    BankSysRule rule=cachedBankRuleAttribute
		        .getResourceWithNull(user,"FieldFilter", ruleId);
			// With no rule, the result is true only when the ruleFilter parameter is "N". A rule
			// of "Y" gives false, and any other rule value gives true.
			if (rule== null) {
				if (parms != null && "N".equals(parms.get("ruleFilter"))) {
					return true;
				}else
					return false;
			} else if (rule.getRuleDef().equals("Y")) {
				return false;
			} else {
				return true;
			}
		} else {
			// Without a user, a BankId is required, and it must name a known bank; otherwise a
			// runtime exception is thrown.
			String bid = ctx.getString("BankId");	        
			if (bid != null) {
				Bank bk =
					cachedBankPool.getResource(bid);
				if (bk != null) {
					String bankSeq = bk.getBankSeq().toString();
					BankSysRule rule=cachedBankRuleAttribute.getResourceWithNull(bankSeq,"FieldFilter",ruleId);
					if (rule== null) {
						if (parms != null && "N".equals(parms.get("ruleFilter"))) {
							return true;
						}else
							return false;
					} else if (rule.getRuleDef().equals("Y")) {
						return false;
					} else {
						return true;
					}
				}else
					throw new PeRuntimeException("uibs.invalid_bankid", new Object[] {ctx.getTransactionId()});
			}else
				throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[] {ctx.getTransactionId()});
		}

	}


	public void setCachedBankPool(CachedBankPool cachedBankPool) {
		this.cachedBankPool = cachedBankPool;
	}

	public void setCachedBankRuleAttribute(
		CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.cachedBankRuleAttribute = cachedBankRuleAttribute;
	}

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
}
