/*
 * Matrix token holding the OTPIndex that RouterMatrixOTPTokenManager copies from the apply
 * response; null until setIndex.
 */
package com.melvitix.uibs.otp;

public class MatrixOTPTokenImpl extends OTPTokenImpl implements MatrixOTPToken {
    private String index;

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public MatrixOTPTokenImpl(String otpType, String uniqueId, long accessDate) {
        super(otpType, uniqueId, accessDate);
    }

}
