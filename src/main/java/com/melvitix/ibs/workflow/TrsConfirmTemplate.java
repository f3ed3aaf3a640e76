/*
 * Prepares a transaction for confirmation by preparing the main action and recording whether it
 * needs a message signature and a dynamic password. The data map is stored under _dataMap on both
 * branches. When a dynamic password applies, a token is created through tokenManager and the
 * notification is sent if one is set. Both flags come from the transaction's settings, and a user
 * type that supports opting out can turn either one off.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.common.security.DynamicPasswordEnabled;
import com.melvitix.pe.common.security.SignatureEnabled;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;

import java.util.Map;

public class TrsConfirmTemplate extends AbstractTrsWorkflow {

    private TokenManager tokenManager;

    public void execute(final Context context) throws PeException {
        Action action = getAction("action", context);
        if (action instanceof PlaceholderAction) {
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId() });
        }
        if (action instanceof Preparable)
            ((Preparable) action).prepare(context);
        context.setData("signature", isSignatureEnabled(context));
        // dynamicPassword starts false and becomes true only in the branch below, so the flag is
        // present either way.
        context.setData("dynamicPassword", false);
        if (isDynamicPasswordEnabled(context)) {
            context.setData("dynamicPassword", true);
            context.setData("_dataMap", context.getDataMap());
            // tokenManager has no default and must be set through setTokenManager before a
            // transaction with dynamic password enabled reaches this line.
            tokenManager.createToken(context);
        	if (notification != null)
                notification.notify(context);
        }
        else {
            context.setData("_dataMap", context.getDataMap());
        }
    }

    //是否进行报文签名
    protected boolean isSignatureEnabled(Context context) { //使用用户判断是否进行报文签名
    	User user = context.getUser();
    	// A user implementing SignatureEnabled that reports false disables signing whatever the
    	// settings say; any other user falls through to the transaction setting.
    	if (user instanceof SignatureEnabled && !((SignatureEnabled) user).isSignatureEnabled())
    		return false;
    	Map transactionMap = context.getTransactionConfig().getSetting();
		if(transactionMap == null)
        {
			return false;
        }
        String signatureStr = (String)transactionMap.get("signature");
		if(signatureStr == null)
        {
			return false;
        }
		// Boolean.valueOf is true only for "true" in any letter case, so "TRUE" enables signing
		// while "yes" or "1" does not; a missing settings map or key also gives false.
		return Boolean.valueOf(signatureStr).booleanValue();
    }

    protected boolean isDynamicPasswordEnabled(Context context) { //使用用户判断是否进行动态口令
    	User user = context.getUser();
    	// Same rule as isSignatureEnabled, applied to the DynamicPasswordEnabled user interface
    	// and the dynamicPassword setting.
    	if (user instanceof DynamicPasswordEnabled && !((DynamicPasswordEnabled) user).isDynamicPasswordEnabled())
    		return false;
    	Map transactionMap = context.getTransactionConfig().getSetting();
		if(transactionMap == null)
        {
			return false;
        }
        String dynamicPasswordStr = (String)transactionMap.get("dynamicPassword");
		if(dynamicPasswordStr == null)
        {
			return false;
        }
		return Boolean.valueOf(dynamicPasswordStr).booleanValue();
    }
    

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }
}
