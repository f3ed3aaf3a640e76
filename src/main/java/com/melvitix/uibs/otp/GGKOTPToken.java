package com.melvitix.uibs.otp;

/**
 * A GGK index and check code are carried in addition to the OTP type and number.
 */
public interface GGKOTPToken extends OTPToken{
	/**
	 * 获得GGK序号
	 * @return
	 */
	public String getIndex();
	/**
	 * 获得GGK验证码
	 * @return
	 */
	public String getCheckCode();
}
