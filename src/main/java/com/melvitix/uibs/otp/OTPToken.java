package com.melvitix.uibs.otp;

import com.melvitix.pe.accesscontrol.token.Token;

/**
 * 动态密码类型值,令牌的拓展接口,核心包没有对应的实现包
 *
 */
public interface OTPToken extends Token {
    /**
     * 获得动态密码类型
     *
     * @return 密码类型
     */
    public String getOTPType();

    /**
     * 获得动态密码号码
     *
     * @return 密码号码
     */
    public String getOTPNo();
}
