/*
 * Decides the outcome of an authorization step from context data and writes a transaction status
 * code into "_TrsStatus".
 */
package com.melvitix.ibs.authmodel.verify;

import com.melvitix.ibs.authmodel.AuthModel;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

public class VerifyAuthModel implements AuthModel {
    /*
     * (non-Javadoc)
     * 
     * @see com.melvitix.ibs.authmodel.AuthModel#checkAuthAction(com.melvitix.pe.core.Context)
     */
    public boolean checkAuthAction(Context ctx) throws PeException {
        // "Reject" and "Entry" each set their own status code and return false. Any other value is
        // rewritten to "Accept" and returns true, leaving "_TrsStatus" unchanged.
        String authAction = (String) ctx.getData("_AuthAction");
        if (authAction.equals("Reject")) {
            ctx.setData("_TrsStatus", "9");
            return false;
        } else if (authAction.equals("Entry")) {
            ctx.setData("_TrsStatus", "8");
            return false;
        }
        ctx.setData("_AuthAction", "Accept");
        return true;

    }

    /**
     * Returns true and sets status "1" only when no status is present yet; any existing status,
     * whatever its value, is replaced with "0" and false is returned.
     */
    public boolean checkAuthStatus(Context ctx) {
        String authStatus = (String) ctx.getData("_TrsStatus");
        if (authStatus == null) {
            ctx.setData("_TrsStatus", "1");
            return true;
        }
        ctx.setData("_TrsStatus", "0");
        return false;
    }
}
