/*
 * Returns a list of options parsed from a comma-separated "TrsDef" rule whose name is given by
 * option. The rule is looked up for the user's bank or, when there is no user, for the bank named
 * by "BankId". When the rule is missing, nullValue split on commas is returned, and when nullValue
 * is also null the call throws. Parsed lists are stored on the rule object so later calls return
 * the same list.
 */
package com.melvitix.uibs.tag.listresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.ListResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Arrays;
import java.util.List;

public class RuleListResolver implements ListResolver {

	private CachedBankRuleAttribute ruleAttribute;

	private CachedBankPool bankPool;
	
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
		BankSysRule val = null;
		if (user != null) {
			val = ruleAttribute.getResourceWithNull(user,
					"TrsDef", (String)option);
		} else {
			String bankId = context.getString("BankId");
			if (bankId == null) {
				throw new PeRuntimeException("uibs.both_user_and_bankid_is_null",
						new Object[] { context.getTransactionId() });
			}
			Bank bank = bankPool.getResource(bankId);
			if (bank == null) {
				throw new PeRuntimeException("uibs.invalid_bankid",
						new Object[] { context.getTransactionId() });
			}
			String bankSeq = bank.getBankSeq().toString();
			val = ruleAttribute
					.getResourceWithNull(bankSeq, "TrsDef", (String)option);
		}
		if (val == null) {
			if (nullValue != null) {
				// For example nullValue "A,B" gives [A, B]. This fallback list is rebuilt on every
				// call and never stored.
				return Arrays.asList(nullValue.split(","));
			} else {
				throw new PeRuntimeException("Sys_Rule_Not_Set", new Object[] {
						"TrsDef", option });
			}
		}
		// A list already stored on the rule is returned as is, the same instance to every caller.
		List list = (List)val.getCachedRuleBean();
		if(list != null)
		{
			return list;
		}
		// For example "01,02,03" gives [01, 02, 03]. Arrays.asList returns a fixed-size list, and
		// that list is what later callers receive.
		list = Arrays.asList(val.getRuleDef().split(","));
		val.setCachedRuleBean(list);		
		return list;
	}

	public void setCachedBankPool(CachedBankPool bankPool) {
		this.bankPool = bankPool;
	}	
}
