/*
 * Mutable token value holding the OTP type, OTP number, unique id and access time. The router
 * managers create it, and the Challenge, GGK and Matrix subclasses add type-specific fields on
 * top.
 */
package com.melvitix.uibs.otp;

/**
 * 动态密码令牌的实现类
 *
 */
public class OTPTokenImpl implements OTPToken {
    private static final long serialVersionUID = 127952217772941378L;

    private String otpType;
    private String otpNo;
    private String uniqueId;
    private long accessDate;

    /**
     * The constructor does not take otpNo, so it is null until setOTPNo. Its callers pass
     * System.currentTimeMillis() as accessDate.
     */
    public OTPTokenImpl(String otpType, String uniqueId, long accessDate) {
        this.accessDate = accessDate;
        this.uniqueId = uniqueId;
        this.otpType = otpType;
    }


    public String getOTPType() {
        return otpType;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public long getAccessDate() {
        return accessDate;
    }

    /**
     * uniqueId and accessDate can be replaced after construction, while otpType has no setter and
     * stays as given to the constructor.
     */
    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setAccessDate(long accessDate) {
        this.accessDate = accessDate;
    }


    public String getOTPNo() {
        return otpNo;
    }

    public void setOTPNo(String otpNo) {
        this.otpNo = otpNo;
    }
}
