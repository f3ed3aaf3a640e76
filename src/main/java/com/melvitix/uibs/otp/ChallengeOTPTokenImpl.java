/*
 * OTP token that adds a challenge string; the constructor leaves it null until setChallenge is
 * called.
 */
package com.melvitix.uibs.otp;

public class ChallengeOTPTokenImpl extends OTPTokenImpl
        implements ChallengeOTPToken {

    private String challenge;

    public ChallengeOTPTokenImpl(String otpType, String uniqueId,
                                 long accessDate) {
        super(otpType, uniqueId, accessDate);

    }

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

}
