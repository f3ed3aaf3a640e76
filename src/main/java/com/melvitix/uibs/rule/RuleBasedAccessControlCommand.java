/*
 * Applies per-bank security checks to a transaction: one-time password, digital signature and pay
 * code. Rules come from cachedBankRuleAttribute by the user's bank sequence, with rule ids built
 * from the product id of the current transaction code plus a suffix. A rule value of "Y" turns a
 * check on, and another rule's value names the Spring bean that performs the verification. A
 * failed check throws ValidationException.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.chain.Command;
import com.melvitix.pe.common.security.command.DigitalSignatureValidator;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

import org.springframework.context.support.ApplicationObjectSupport;

public class RuleBasedAccessControlCommand extends ApplicationObjectSupport implements Command {
	
	private CachedBankRuleAttribute cachedBankRuleAttribute;
	private JdbcTrsGroupRole rolePool;

	/* （非 Javadoc）
	 * @see com.melvitix.pe.chain.Command#execute(com.melvitix.pe.core.Context, java.util.Map)
	 */
	public boolean execute(Context ctx, Map parm) throws PeException {
		// The product id prefixes the switch rules below, so a product P is governed by rules
		// "P.OTP" and "P.Signature".
		String productId=rolePool.getProductIdByTrsCode(ctx.getTransactionId());
		IbsUser user=(IbsUser)ctx.getUser();
		
		String bankSeq=user.getCif().getBankSeq().toString();
		
		// check OTP
		if(user.isOtpEnabled()){
			// When the product's OTP switch is "Y", the TokenManager rule keyed by the user's OTP
			// vendor id supplies the bean name of the verifier.
			BankSysRule otpr=cachedBankRuleAttribute.getResource(bankSeq,"TrsDef",new StringBuffer(productId).append(".OTP").toString());
			if(otpr.getRuleDef().equals("Y")){
				String otpVendorId=user.getOtpVendorId();
				BankSysRule tmr=cachedBankRuleAttribute.getResource(bankSeq,"TokenManager",otpVendorId);
				TokenManager tm=(TokenManager)getApplicationContext().getBean(tmr.getRuleDef());
				// verifyToken receives only the context, so the vendor id and OTP number must be
				// placed there first; any result other than 1 counts as a failure.
				ctx.setData("OTPVendorId",otpVendorId);
				ctx.setData("OTPNo",user.getOtpNo());
				if(tm.verifyToken(ctx)!=1)
					throw new ValidationException("uibs.invalid_otp_password");				
			}
		}
		// check Digital Signature
		if (user.isDigitalSignEnabled()) {
		    BankSysRule signRule=cachedBankRuleAttribute.getResource(bankSeq,"TrsDef",new StringBuffer(productId).append(".Signature").toString());
		    if(signRule.getRuleDef().equals("Y")){
		        String channelId=ctx.getClientInfo().getChannelId();
		        // The "HTTP.WEB" channel is folded into "HTTP", so both share one SignValidator
		        // rule.
		        if(channelId.equals("HTTP.WEB"))
		            channelId="HTTP";
		        BankSysRule dsr=cachedBankRuleAttribute.getResource(bankSeq,"SignValidator",channelId);
		        DigitalSignatureValidator dsv=(DigitalSignatureValidator)getApplicationContext().getBean(dsr.getRuleDef());
		        if(dsv!=null){
		            dsv.verify(ctx);
		        }else{
		            throw new ValidationException("invalid_signature_type");
		        }
		    }
		}
		
		// check pay code
		if (ctx.getData("AcBean") != null) {
		    Account mainAcc = (Account) ctx.getData("AcBean");
		    if(mainAcc.isPaycodeEnabled()){
				BankSysRule otpr=cachedBankRuleAttribute.getResource(bankSeq,"TrsDef",new StringBuffer(productId).append(".OTP").toString());
				if(otpr.getRuleDef().equals("Y")){
					BankSysRule tmr=cachedBankRuleAttribute.getResource(bankSeq,"TokenManager","PayCode");
					TokenManager tm=(TokenManager)getApplicationContext().getBean(tmr.getRuleDef());
					if(tm.verifyToken(ctx)!=1)
						throw new ValidationException("uibs.invalid_paycode");				
				}
		    }
		}		

	    // Reached only when every enabled check has passed; each failure leaves by an exception
	    // instead.
	    return false;
	}

	/**
	 * @param cachedBankRuleAttribute The cachedBankRuleAttribute to set.
	 */
	public void setCachedBankRuleAttribute(
		CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.cachedBankRuleAttribute = cachedBankRuleAttribute;
	}
	/**
	 * @param rolePool The rolePool to set.
	 */
	public void setRolePool(JdbcTrsGroupRole rolePool) {
		this.rolePool = rolePool;
	}
}
