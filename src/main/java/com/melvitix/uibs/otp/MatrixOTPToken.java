/*
 * Token type that also exposes an index string.
 */
package com.melvitix.uibs.otp;

/**
 * 矩阵卡票据类，包含矩阵卡号码和矩阵卡序列号信息
 *
 */
public interface MatrixOTPToken extends OTPToken {
    public String getIndex();
}
