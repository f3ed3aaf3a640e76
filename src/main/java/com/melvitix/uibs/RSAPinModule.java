/*
 * Encrypts a PIN with an RSA public key and returns the result as Base64. The account argument is
 * not used.
 */
package com.melvitix.uibs;

import com.melvitix.pe.common.util.Base64;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.security.EnDecryptFactory;

import java.security.interfaces.RSAPublicKey;

import org.springframework.beans.factory.InitializingBean;

public class RSAPinModule implements PinModule, InitializingBean {
    /**
     * 公钥模数
     */
    private String modulus;

    /**
     * 公钥指数
     */
    private String exponent;

    /**
     * Built from the modulus and exponent strings when Spring calls afterPropertiesSet, so it is
     * null before that.
     */
    private RSAPublicKey publicKey;

    private String algorithm;

    public String encrypt(String account, String pin) throws PeException {
        try {
            // getBytes() uses the platform default charset. Any failure is wrapped in a
            // PeException with key ibs.fail_to_encrypt.
            return Base64.byteArrayToBase64(EnDecryptFactory.getInstance().enCryptForRSA(pin.getBytes(), this.publicKey, this.algorithm));
        } catch (Exception ex) {
            throw new PeException("ibs.fail_to_encrypt", ex);
        }

    }

    public void afterPropertiesSet() throws Exception {
        this.publicKey = EnDecryptFactory.getRSAPublicKey(this.modulus, this.exponent);

    }

    public void setM(String modulus) {
        this.modulus = modulus;
    }

    public void setE(String exponent) {
        this.exponent = exponent;
    }

    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }
}
