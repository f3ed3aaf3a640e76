/*
 * Checks a field value against a regular expression configured per bank. The field name is cut to
 * its last dotted segment. Rules are looked up under "StylePattern", first with a key qualified by
 * product (or by transaction id when there is no product) and then with the bare field name. The
 * lookup goes through the logged-in user, or, when there is no user, through the sequence of the
 * bank named by the context's "BankId". With no rule configured, the "rulePattern" validator
 * parameter is used instead. rolePool and ruleAttribute must be injected before validate runs, and
 * bankPool as well when calls arrive without a user.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.common.util.regex.PatternPool;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.AbstractValidator;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;

import java.util.Hashtable;
import java.util.Map;

public class RuleRegexPattern extends AbstractValidator {

	private CachedBankRuleAttribute ruleAttribute;

	private CachedBankPool bankPool;

	private JdbcTrsGroupRole rolePool;

	private static Map cache = new Hashtable();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melvitix.pe.validation.AbstractValidator#validate(java.lang.String,
	 *      java.lang.Object, java.util.Map, java.lang.String,
	 *      com.melvitix.pe.core.Context)
	 */
	public Object validate(String fieldName, Object value, Map params,
			String errorCode, Context context) throws ValidationException {
		String simpleFiledName = fieldName;
		// For example "payment.AcNo" gives "AcNo"; a name without a dot is used whole.
		int i = fieldName.lastIndexOf('.');
		if (i >= 0) {
			simpleFiledName = fieldName.substring(i + 1);
		}
		String rulePattern = null;
		String trs = context.getTransactionId();
		String product = rolePool.getProductIdByTrsCode(trs);
		// For example product "P01" and field "AcNo" give "P01.AcNo". When the transaction maps to
		// no product, the transaction id takes its place.
		String key = new StringBuffer(product == null ? trs : product).append(
				'.').append(simpleFiledName).toString();
		IbsUser user = (IbsUser) context.getUser();
		if (user != null) {
			BankSysRule style = ruleAttribute
					.getResourceWithNull(user, "StylePattern", key);
			if (style == null) {
				style = ruleAttribute.getResourceWithNull(user,
						"StylePattern", simpleFiledName);
			}
			if (style != null) {
				// The configured pattern is trimmed, so stray spaces around the rule text do not
				// become part of the expression.
				rulePattern = style.getRuleDef().trim();
			}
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
			BankSysRule style = ruleAttribute
					.getResourceWithNull(bankSeq, "StylePattern", key);
			if (style == null) {
				style = ruleAttribute.getResourceWithNull(bankSeq,
						"StylePattern", simpleFiledName);
			}

			if (style != null) {
				rulePattern = style.getRuleDef().trim();
			}
		}

		// no configured rule: fall back to the validator parameter
		if (rulePattern == null && params != null) {
			rulePattern = (String) params.get("rulePattern");
		}
		// Reported with the simple field name, while a mismatch below reports the full dotted
		// name.
		if (rulePattern == null) {
			throw error("pattern_is_not_defined",
					new Object[] { simpleFiledName });
		}
		// matches() requires the whole value to match, not just a substring. The value is expected
		// to be non-null here, since toString() is called on it. The value passes through
		// unchanged when it matches.
		if (!PatternPool.getPattern(rulePattern).matcher(value.toString()).matches()) {
			throw error(errorCode, new Object[] { fieldName });
		}
		return value;
	}

	public void setCachedBankPool(CachedBankPool cachedBankPool) {
		this.bankPool = cachedBankPool;
	}

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.ruleAttribute = cachedBankRuleAttribute;
	}

	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}

}
