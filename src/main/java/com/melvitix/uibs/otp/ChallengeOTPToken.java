package com.melvitix.uibs.otp;

/**
 * 挑战码类
 */
public interface ChallengeOTPToken extends OTPToken {
    /**
     * 获得挑战码
     *
     * @return String型挑战码
     */
    String getChallenge();
}
