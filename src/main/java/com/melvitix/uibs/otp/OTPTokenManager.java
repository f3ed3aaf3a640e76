package com.melvitix.uibs.otp;

import com.melvitix.pe.accesscontrol.token.TokenManager;

/**
 * 动态密码类的接口
 *
 */
public interface OTPTokenManager extends TokenManager {
    /**
     * Message keys for OTP card errors, all under the uibs. prefix.
     */
    public static final String OTP_ERROR_CARD_LOCKED = "uibs.otp_card_locked";
    public static final String OTP_ERROR_CARD_EXPIRED = "uibs.otp_card_expired";
    public static final String OTP_ERROR_CARD_OUTOFSYNC = "uibs.otp_card_outofsync";
    public static final String OTP_ERROR_CARD_CHALLENGETIMEOUT = "uibs.otp_card_challengetimeout";
    public static final String OTP_ERROR_CARD_FAILED = "uibs.otp_card_failed";
    public static final String OTP_ERROR_INVALID_PASSWORD = "uibs.otp_invalid_password";

    /**
     * Sent to the host as OTPType. The router managers use "M", "S" and "N".
     */
    String getOTPType();
}
