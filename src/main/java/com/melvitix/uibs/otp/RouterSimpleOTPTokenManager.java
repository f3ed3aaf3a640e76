/*
 * Type "N" manager; token creation contacts no host, only verification does.
 */
package com.melvitix.uibs.otp;

/**
 * 中间件支持的简易动态密码
 *
 */
public class RouterSimpleOTPTokenManager extends AbstractRouterOTPTokenManager {

    public String getOTPType() {
        return "N";
    }
}
