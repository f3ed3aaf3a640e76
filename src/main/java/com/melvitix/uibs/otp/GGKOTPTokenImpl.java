/*
 * OTP token carrying an index and a check code, both null after construction and filled only
 * through their setters.
 */
package com.melvitix.uibs.otp;

public class GGKOTPTokenImpl extends OTPTokenImpl implements GGKOTPToken {
	private String index;
	private String checkCode;
	public GGKOTPTokenImpl(String otpType, String uniqueId, long accessDate) {
		super(otpType, uniqueId, accessDate);
	}

	public String getCheckCode() {
		return checkCode;
	}

	public void setCheckCode(String checkCode) {
		this.checkCode = checkCode;
	}


	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

}
