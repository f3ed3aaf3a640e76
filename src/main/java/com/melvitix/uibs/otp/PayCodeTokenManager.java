package com.melvitix.uibs.otp;

import com.melvitix.pe.accesscontrol.token.SessionTokenManager;
import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.core.Context;

/**
 * Pay codes: the session's token of random digits (SessionTokenManager: the check compares its
 * field with it once), handed out as an OTP token of type "P" whose unique id is the code.
 */
public class PayCodeTokenManager extends SessionTokenManager implements OTPTokenManager {

    public Token createToken(Context context) {
        Token token = super.createToken(context);
        return new OTPTokenImpl(getOTPType(), token.getUniqueId(), token.getAccessDate());
    }

    public String getOTPType() {
        return "P";
    }
}
