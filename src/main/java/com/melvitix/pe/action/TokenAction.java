package com.melvitix.pe.action;

import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * Has the token manager issue a token and keeps it in the data as "_OTPToken", for the view to
 * show what the user needs of it (of a matrix card, the cell), as a confirmation shows it.
 */
public class TokenAction extends AbstractExecutableAction {
    private TokenManager tokenManager;

    public void execute(Context context) throws PeException {
        context.setData("_OTPToken", tokenManager.createToken(context));
    }

    public void setTokenManager(TokenManager tokenManager) {
        this.tokenManager = tokenManager;
    }
}
