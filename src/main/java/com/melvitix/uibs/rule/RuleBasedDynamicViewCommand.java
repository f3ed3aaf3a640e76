/*
 * Chooses a per-bank view URL for the current transaction and stores it in the context as
 * _dynamicViewReferer. The bank comes from a BankId in the context when one is present, otherwise
 * from the logged-in user. A DynamicURL rule keyed by the transaction id (for prelogin, the
 * transaction id plus the login type) supplies the URL, and a blank rule value leaves the context
 * unchanged.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.chain.Command;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RuleBasedDynamicViewCommand implements Command {

	private CachedBankRuleAttribute cachedBankRuleAttribute;
	protected Log log = LogFactory.getLog(getClass());
	
	public void setCachedBankRuleAttribute(CachedBankRuleAttribute cachedBankRuleAttribute) {
		this.cachedBankRuleAttribute=cachedBankRuleAttribute;
	}
	
	public boolean execute(Context ctx, Map parm) throws PeException {
		String bankSeq=null;
		IbsUser user = (IbsUser) ctx.getUser();
		String bid=ctx.getString("BankId");
		// A BankId in the context takes precedence over the user. An unknown BankId returns false
		// without setting a URL, and having neither a BankId nor a user is an error.
		if (bid != null && bid.trim().length() > 0) {
			Bank bk =
				cachedBankPool.getResource(bid);
			if (bk != null) {
			    bankSeq=String.valueOf(bk.getBankSeq());				
			}else
				return false;
		}else if(user==null)
			throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[] {ctx.getTransactionId()});

		try {
			String ti=ctx.getTransactionId();
			// On logout, the user's bank id and login type are copied into the context before the
			// URL lookup below.
			if(ti.equals("logout") && user!=null){
				ctx.setData("BankId",user.getCif().getBankId());
				ctx.setData("LoginType",user.getLoginType());
			}
            
            //resolve the dynamic URL for prelogin per login type
			if(ti.equals("prelogin")) {
			    if (bankSeq != null) {
    			    String lt = ctx.getString("LoginType");
    			    // With no LoginType supplied, the bank's "login.DefaultLoginType" rule
    			    // provides it and is also stored in the context; a login type L then gives the
    			    // rule id "prelogin.L".
    			    if(lt==null){
    			    	lt=cachedBankRuleAttribute.getResource(bankSeq,
    			        		"TrsDef","login.DefaultLoginType")
    			        	.getRuleDef();
    					ctx.setData("LoginType",lt);
    			    }
    			    String durl=cachedBankRuleAttribute.getResource(bankSeq,
    			    		"DynamicURL",
    			        	new StringBuffer(String.valueOf(ctx.getTransactionId())).append(".").append(lt).toString())
    			    	.getRuleDef().trim();
    			    if(durl.length()>0)
    			        ctx.setData("_dynamicViewReferer",durl);
    			    return false;
			    } else {
			        // Prelogin needs a bank sequence, which only a valid BankId supplies; reaching
			        // this point with just a user fails.
			        throw new PeRuntimeException("uibs.invalid_bank_id", new Object[] {ctx.getTransactionId()});
			    }
			}
			
			if(bankSeq!=null){
			    String durl=cachedBankRuleAttribute.getResource(bankSeq,
		    			"DynamicURL",ctx.getTransactionId())
		    		.getRuleDef().trim();
			    if(durl.length()>0)
				    ctx.setData("_dynamicViewReferer",durl);
				return false;
			}else{
				// With no BankId, the DynamicURL rule is resolved from the user object instead of
				// a bank sequence.
				String durl=cachedBankRuleAttribute.getResource(user,
		    			"DynamicURL",ctx.getTransactionId())
		    		.getRuleDef().trim();
			    if(durl.length()>0)
				    ctx.setData("_dynamicViewReferer",durl);
				return false;
			}
		} catch (Exception e) {
			// The failure is logged here and rethrown unchanged to the caller.
			log.error("fail_to_generate_url",e);
			throw e;
		}
	}

	private CachedBankPool cachedBankPool;
	

	public void setCachedBankPool(CachedBankPool cachedBankPool) {
		this.cachedBankPool = cachedBankPool;
	}


}
