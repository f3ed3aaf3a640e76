/*
 * Verifies signatures through DigitalSignatureUtil.verifyForFJCA instead of the inherited routine,
 * for both certificate types the parent class accepts. Each overload passes the certificate's
 * public key with the algorithm name, data and signature, and returns that call's result
 * unchanged.
 */
package com.melvitix.uibs.cert;

import com.melvitix.pe.common.security.DigitalSignatureUtil;
import com.melvitix.pe.common.security.command.UIBSDigitalSignatureValidator;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.Certificate;

/**
 * FJCA 证书签名验证实现。
 * 
 */
public class FJCADigitalSignatureValidator extends UIBSDigitalSignatureValidator {

	/* （非 Javadoc）
	 * @see com.melvitix.pe.common.security.command.UIBSDigitalSignatureValidator#verify(java.security.cert.Certificate, java.lang.String, byte[], byte[])
	 */
	@Override
	public boolean verify(Certificate certificate, String sigAlgName, byte[] data, byte[] sign) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		return DigitalSignatureUtil.verifyForFJCA(certificate.getPublicKey(), sigAlgName, data, sign);
	}

	/* （非 Javadoc）
	 * @see com.melvitix.pe.common.security.command.UIBSDigitalSignatureValidator#verify(javax.security.cert.Certificate, java.lang.String, byte[], byte[])
	 */
	@Override
	protected boolean verify(javax.security.cert.Certificate certificate, String sigAlgName, byte[] data, byte[] sign) throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
		// The same delegation for the older javax.security.cert certificate type. This override
		// keeps the protected visibility of the method it replaces.
		return DigitalSignatureUtil.verifyForFJCA(certificate.getPublicKey(), sigAlgName, data, sign);
	}
}
