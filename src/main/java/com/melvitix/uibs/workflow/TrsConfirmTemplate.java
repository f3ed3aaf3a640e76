/*
 * Prepares a transaction for its confirmation step by running the configured action's preparation
 * and then putting security data into the context. Each check builds a rule name from the product
 * tied to the transaction code and looks it up in the user's bank rules. An OTP-enabled user gets
 * a token from a TokenManager bean named by the vendor's rule, a signature-enabled user gets a
 * flag, and an account with pay code enabled gets a pay-code token. Both setters must be called
 * before execute, which uses both fields.
 */
package com.melvitix.uibs.workflow;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.ibs.workflow.AbstractTrsWorkflow;
import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.uibs.otp.OTPToken;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

public class TrsConfirmTemplate extends AbstractTrsWorkflow {

	private CachedBankRuleAttribute cachedBankRuleAttribute;

	private JdbcTrsGroupRole trsGroupRole;

	public void execute(Context context) throws PeException {

		Action action = this.getAction("action", context);

		// Placeholder actions are rejected before any preparation, with the class name and
		// transaction id as message arguments.
		if (action instanceof PlaceholderAction) {

			throw new PeException("system.placeholders_error",
					new Object[] { this.getClass().getName(),
							context.getTransactionId() });
		}

		if (action instanceof Preparable) {
			((Preparable) action).prepare(context);
		}

		// Stored after prepare, so it reflects whatever prepare put into the data map.
		context.setData("_dataMap", context.getDataMap());

		String trsCode = context.getTransactionId();
		String productId = this.trsGroupRole.getProductIdByTrsCode(trsCode);

		IbsUser user = (IbsUser) context.getUser();
		// The bank sequence is the key for every rule lookup below.
		String bankSeq = user.getCif().getBankSeq().toString();

		if (user.isOtpEnabled()) {
			// For product "P01" this gives "P01.OTP", a rule that must equal "Y".
			String resourceName = new StringBuffer(productId)
					.append(".OTP").toString();
			if (cachedBankRuleAttribute.getResource(bankSeq,
					"TrsDef", resourceName).getRuleDef().equals("Y")) {// 如果该交易需要动态令牌
				String otpVendorId = user.getOtpVendorId();
				// The rule found under the user's vendor id names the TokenManager bean.
				String tokenManagerId = cachedBankRuleAttribute.getResource(bankSeq,
						"TokenManager", otpVendorId).getRuleDef();
				TokenManager tm = (TokenManager) this
						.getApplicationContext().getBean(tokenManagerId);
				context.setData("OTPVendorId", otpVendorId);
				context.setData("OTPNo", user.getOtpNo());
				context.setData("_OTPToken", (OTPToken) tm
						.createToken(context));
			}
		}

		if (user.isDigitalSignEnabled()) {
			String resourceName = new StringBuffer(productId)
					.append(".Signature").toString();

			if (cachedBankRuleAttribute.getResource(bankSeq,
					"TrsDef", resourceName).getRuleDef().equals("Y")) {// 如果开启数字证书签名功能且该交易需要数字证书
				context.setData("_DigitalSignEnabled", Boolean.TRUE);
			}
		}

		Account acBean = (Account) context.getData("AcBean");
		if (acBean != null && acBean.isPaycodeEnabled()) {// 如果开启pay code功能
			// Pay code reuses the same ".OTP" rule but not the user's OTP setting, so both tokens
			// can be set.
			String resourceName = new StringBuffer(productId)
					.append(".OTP").toString();
			if (cachedBankRuleAttribute.getResource(bankSeq,
					"TrsDef", resourceName).getRuleDef().equals("Y")) {// 如果该交易需要动态令牌
				String tokenManagerId = cachedBankRuleAttribute.getResource(bankSeq,
						"TokenManager", "PayCode").getRuleDef();

				TokenManager payCodeTm = (TokenManager) this
						.getApplicationContext().getBean(tokenManagerId);
				context.setData("_PayCodeToken", (OTPToken) payCodeTm
						.createToken(context));
			}
		}
	}

	public void setCachedBankRuleAttribute(
			CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.cachedBankRuleAttribute = cachedBankRuleAttribute;
	}

	/**
	 * Supplies the product lookup that execute needs.
	 */
	public void setRolePool(JdbcTrsGroupRole trsGroupRole) {
		this.trsGroupRole = trsGroupRole;
	}

}
