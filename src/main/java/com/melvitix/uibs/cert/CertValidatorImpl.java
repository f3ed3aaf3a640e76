/*
 * Checks a client certificate by serial number. The serial from CsiiUtils.getSN must equal the
 * stored certSerialNo, and the certificate issuer must equal definedIssuerDN, both compared
 * ignoring case.
 */
package com.melvitix.uibs.cert;

import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.ValidationException;

public class CertValidatorImpl implements CertValidator {


	public void check(UserCertDef userCert, String definedIssuerDN, Object x509) throws PeException {
		String sn = CsiiUtils.getSN(x509);
		String requestSN = userCert.getCertSerialNo();
		// The message arguments give the stored value first, then the value read from the
		// certificate.
		if(!sn.equalsIgnoreCase(requestSN)){
			throw new ValidationException("uibs.invalid_client_cert", new Object[] {requestSN, sn });
		}
		String requestIssuer = CsiiUtils.getIssuerDN(x509);
		if(!requestIssuer.equalsIgnoreCase(definedIssuerDN)){
			throw new ValidationException("uibs.invalid_issuer", new Object[] {definedIssuerDN, requestIssuer});
		}
	}
}
