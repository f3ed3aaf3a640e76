package com.melvitix.pe.common.security;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * Signature checks by the JDK.
 */
public class DigitalSignatureUtil {

    /**
     * Whether sign is the signature of data by the algorithm (e.g. "SHA256withRSA") under the key,
     * checked as a plain signature of the bytes.
     */
    public static boolean verifyForFJCA(PublicKey key, String sigAlgName, byte[] data, byte[] sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signature = Signature.getInstance(sigAlgName);
        signature.initVerify(key);
        signature.update(data);
        return signature.verify(sign);
    }
}
