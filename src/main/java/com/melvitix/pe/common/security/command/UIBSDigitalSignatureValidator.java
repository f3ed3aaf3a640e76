package com.melvitix.pe.common.security.command;

import com.melvitix.pe.common.util.Base64;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.AbstractUser;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.ValidationException;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Checks the signature of a transaction against the client certificate the user logged in with,
 * else the request's (CsiiUtils); a request's certificate other than the user's is refused. The
 * data field "_Signature" (Base64) must be the signature, by the certificate's
 * signature algorithm, of the fields in their order as UTF-8 text "name=value&amp;name=value...".
 * Subclasses change how the signature is checked by overriding the verify methods.
 */
public class UIBSDigitalSignatureValidator implements DigitalSignatureValidator {
    protected Log log = LogFactory.getLog(getClass());
    private List fields;
    private static final String SIGNATURE = "_Signature";

    public void verify(Context context) throws PeException {
        Object certificate = CsiiUtils.getClientCertificate(context, null);
        Object userCertificate = context.getUser() instanceof AbstractUser
                ? ((AbstractUser) context.getUser()).getClientCertificate() : null;
        if (userCertificate != null) {
            certificate = certificate == null || certificate.equals(userCertificate) ? userCertificate : null;
        }
        String signature = context.getString(SIGNATURE);
        boolean valid = false;
        if (certificate != null && signature != null) {
            StringBuffer text = new StringBuffer();
            for (Iterator i = fields.iterator(); i.hasNext();) {
                String name = (String) i.next();
                String value = context.getString(name);
                text.append(text.length() == 0 ? "" : "&").append(name).append('=').append(value == null ? "" : value);
            }
            try {
                byte[] data = text.toString().getBytes("UTF-8");
                byte[] sign = Base64.base64ToByteArray(signature);
                valid = certificate instanceof X509Certificate
                        ? verify((Certificate) certificate, ((X509Certificate) certificate).getSigAlgName(), data, sign)
                        : verify((javax.security.cert.Certificate) certificate,
                                ((javax.security.cert.X509Certificate) certificate).getSigAlgName(), data, sign);
            } catch (Exception e) {
                log.info("the signature cannot be checked", e);
            }
        }
        if (!valid) {
            throw new ValidationException("validation.invalid_signature");
        }
    }

    public boolean verify(Certificate certificate, String sigAlgName, byte[] data, byte[] sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signature = Signature.getInstance(sigAlgName);
        signature.initVerify(certificate);
        signature.update(data);
        return signature.verify(sign);
    }

    protected boolean verify(javax.security.cert.Certificate certificate, String sigAlgName, byte[] data, byte[] sign)
            throws InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        Signature signature = Signature.getInstance(sigAlgName);
        signature.initVerify(certificate.getPublicKey());
        signature.update(data);
        return signature.verify(sign);
    }

    /**
     * The names of the signed data fields, in the order they are signed.
     */
    public void setFields(List fields) {
        this.fields = fields;
    }
}
