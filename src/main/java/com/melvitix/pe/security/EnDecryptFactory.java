package com.melvitix.pe.security;

import com.melvitix.pe.common.util.Hex2Byte;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * RSA keys made of a hex modulus and exponent, and encryption and decryption with them. The mode
 * and padding go as in a JCE transformation ("ECB/PKCS1Padding", the default); the mode NONE,
 * which the JDK names ECB for RSA, is taken as ECB.
 */
public class EnDecryptFactory {
    private static final EnDecryptFactory INSTANCE = new EnDecryptFactory();
    private static final String DEFAULT_MODE_PADDING = "ECB/PKCS1Padding";

    public static EnDecryptFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Null when the modulus or the exponent is not hex.
     */
    public static RSAPrivateKey getRSAPrivateKey(String modulus, String exponent) {
        return (RSAPrivateKey) getRSAKey(modulus, exponent, true);
    }

    /**
     * Null when the modulus or the exponent is not hex.
     */
    public static RSAPublicKey getRSAPublicKey(String modulus, String exponent) {
        return (RSAPublicKey) getRSAKey(modulus, exponent, false);
    }

    private static Key getRSAKey(String modulus, String exponent, boolean isPrivate) {
        BigInteger m;
        BigInteger e;
        try {
            m = new BigInteger(modulus.trim(), 16);
            e = new BigInteger(exponent.trim(), 16);
        } catch (NumberFormatException ex) {
            return null;
        }
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return isPrivate ? (Key) factory.generatePrivate(new RSAPrivateKeySpec(m, e))
                    : factory.generatePublic(new RSAPublicKeySpec(m, e));
        } catch (GeneralSecurityException ex) {
            throw new IllegalArgumentException(ex.toString());
        }
    }

    /**
     * @param modePadding without "RSA/", e.g. "ECB/PKCS1Padding"; null for that default
     */
    public byte[] enCryptForRSA(byte[] data, RSAPublicKey key, String modePadding) throws GeneralSecurityException {
        return enCrypt("RSA", data, key, modePadding, null);
    }

    /**
     * @param provider the name of the JCE provider to take, or null for the first that has it
     */
    public byte[] enCrypt(String algorithm, byte[] data, Key key, String modePadding, String provider)
            throws GeneralSecurityException {
        Cipher cipher = getCipher(algorithm, modePadding, provider);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }

    /**
     * The text of the security input: its hex cipher text decrypted by RSA/ECB/PKCS1Padding, as
     * UTF-8.
     */
    public String deCrypt(RSAPrivateKey key, String cipherText)
            throws GeneralSecurityException, UnsupportedEncodingException {
        Cipher cipher = getCipher("RSA", null, null);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Hex2Byte.hex2Byte(cipherText)), "UTF-8");
    }

    private Cipher getCipher(String algorithm, String modePadding, String provider) throws GeneralSecurityException {
        String mode = modePadding == null ? DEFAULT_MODE_PADDING : modePadding;
        if (mode.toUpperCase().startsWith("NONE/")) {
            mode = "ECB" + mode.substring(4);
        }
        String transformation = algorithm + "/" + mode;
        return provider == null ? Cipher.getInstance(transformation) : Cipher.getInstance(transformation, provider);
    }
}
