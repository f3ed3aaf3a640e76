/*
 * Decides whether a blank field value is an error. The required flag is looked up per bank under
 * "StyleRequired", first with the product-qualified key and then with the bare field name, through
 * the user or the "BankId" bank. The field is optional only when the rule text is exactly "false",
 * or, when no rule exists, when the "ruleRequired" parameter is "false". validate returns true for
 * a blank optional value and false for any non-blank value. A blank required value throws instead.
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

public class RuleRequired extends AbstractBreakableValidator {

	private CachedBankRuleAttribute ruleAttribute;

	private CachedBankPool bankPool;

	private JdbcTrsGroupRole rolePool;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melvitix.pe.validation.AbstractBreakableValidator#validate(java.lang.String,
	 *      java.lang.Object, java.util.Map, java.lang.String,
	 *      com.melvitix.pe.core.Context)
	 */
	public boolean validate(String fieldName, Object value, Map params,
			String errorCode, Context context) throws ValidationException {
		String simpleFiledName = fieldName;
		int i = fieldName.lastIndexOf('.');
		if (i >= 0) {
			simpleFiledName = fieldName.substring(i + 1);
		}
		String trs = context.getTransactionId();
		String product = rolePool.getProductIdByTrsCode(trs);
		String key = new StringBuffer(product == null ? trs : product).append(
				'.').append(simpleFiledName).toString();
		IbsUser user = (IbsUser) context.getUser();
		// Required by default. The comparisons are case- and space-sensitive, so a rule of "False"
		// or " false" still makes the field required.
		boolean require = true;
		if (user != null) {
			BankSysRule style = ruleAttribute
					.getResourceWithNull(user, "StyleRequired", key);
			if (style == null) {
				style = ruleAttribute.getResourceWithNull(user,
						"StyleRequired", simpleFiledName);
			}
			if (style == null) {
				// The parameter is consulted only when no rule exists, so a configured rule
				// overrides it either way.
				if (params != null
						&& "false".equals(params.get("ruleRequired"))) {
					require = false;
				}
			} else {
				if (style.getRuleDef().equals("false")) {
					require = false;
				}				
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
					.getResourceWithNull(bankSeq, "StyleRequired", key);
			if (style == null) {
				style = ruleAttribute.getResourceWithNull(bankSeq,
						"StyleRequired", simpleFiledName);
			}
			if (style == null) {
				if (params != null
						&& "false".equals(params.get("ruleRequired"))) {
					require = false;
				}
			} else {
				if (style.getRuleDef().equals("false")) {
					require = false;
				}				
			}
		}
		String text = null;
		// Strings and null are kept as they are; any other object is judged by its toString()
		// text.
		if (value instanceof String || value == null) {
			text = (String) value;
		} else {
			text = value.toString();
		}
		// Whitespace-only text such as "  " counts as blank.
		if (text == null || text.trim().length() == 0) {
			if (require)
				throw error(errorCode, new Object[] { fieldName });
			return true;
		}
		return false;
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
