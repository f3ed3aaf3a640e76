/*
 * Looks up a bank's help for a page and puts it into the context, as HelpContent text, as a
 * _dynamicViewReferer view name, or both. The bank sequence comes from the BankId parameter
 * through cachedBankPool, or else from the logged-in user's CIF. The bank's HelpDef/Mode rule then
 * picks the path. Mode D stores the Mode rule's script as the referer and the page rule's script
 * as HelpContent. Any other mode stores only a referer, taken from the page rule's definition.
 * Both setters must run before execute.
 */
package com.melvitix.uibs.action;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

public class HelpAction implements Action, Executable {
	private CachedBankRuleAttribute cachedBankRuleAttribute;
	private CachedBankPool cachedBankPool;

	@Override
	public void execute(Context context) throws PeException {
		BankSysRule helpRule;
		String pageNo;
		String bankSeq = null;
		IbsUser user = (IbsUser) context.getUser();
		String bankId = context.getString("BankId");
		// An explicit BankId takes priority over the session user, so a caller who is not logged
		// in can still get a bank's help. With neither, the request is rejected.
		if (bankId != null) {
			Bank bank = cachedBankPool.getResource(bankId);
			if (bank == null) {
				throw new PeRuntimeException("uibs.invalid_bank_id");
			}
			// The sequence is turned into a String because every rule lookup below is keyed by
			// that string.
			bankSeq = String.valueOf(bank.getBankSeq());
		} else if (user != null) {
			bankSeq = user.getCif().getBankSeq().toString();
		} else {
			throw new PeRuntimeException("uibs.both_user_and_bankid_is_null");
		}
		helpRule = cachedBankRuleAttribute.getResource(bankSeq, "HelpDef", "Mode");
		String ruleDef = helpRule.getRuleDef();
		pageNo = context.getString("PageNo");
		// Example: PageNo "P01" in mode D first tries rule HelpDef/P01 for the bank, and if the
		// bank has none, HelpDef/default. Only when both are missing is uibs.pls_define_help_rule
		// thrown, with the page number as its argument, which may be null.
		if (ruleDef.equals("D")) {
			// 动态帮助
			context.setData("_dynamicViewReferer", helpRule.getRuleScript()
					.trim());
			if (pageNo != null) {
				helpRule = cachedBankRuleAttribute
						.getResourceWithNull(bankSeq, "HelpDef",
								pageNo);
				if (helpRule != null) {
					context.setData("HelpContent", helpRule.getRuleScript());
					return;
				}
			}
			helpRule = cachedBankRuleAttribute
					.getResourceWithNull(bankSeq, "HelpDef",
							"default");
			if (helpRule != null) {
				context.setData("HelpContent", helpRule.getRuleScript());
				return;
			}
			throw new PeRuntimeException("uibs.pls_define_help_rule",
					new Object[] { pageNo });
		} else {
			// Outside mode D, the page rule's definition, not its script, becomes the view
			// referer, and no HelpContent is set.
			if (pageNo != null) {
				helpRule = cachedBankRuleAttribute
						.getResourceWithNull(bankSeq, "HelpDef",
								pageNo);
				if (helpRule != null) {
					context.setData("_dynamicViewReferer", helpRule
							.getRuleDef().trim());
					return;
				}
			}
			helpRule = cachedBankRuleAttribute
					.getResourceWithNull(bankSeq, "HelpDef",
							"default");
			if (helpRule != null) {
				context.setData("_dynamicViewReferer", helpRule.getRuleDef()
						.trim());
				return;
			} else {
				throw new PeRuntimeException("uibs.pls_define_help_rule",
						new Object[] { pageNo });
			}
		}
	}

	public void setCachedBankRuleAttribute(CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.cachedBankRuleAttribute = cachedBankRuleAttribute;
	}

	public void setCachedBankPool(CachedBankPool cachedBankPool) {
		this.cachedBankPool = cachedBankPool;
	}

}
