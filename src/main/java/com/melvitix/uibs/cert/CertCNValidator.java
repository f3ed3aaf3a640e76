/*
 * Checks a client certificate by its subject CN. The CN must equal the stored certDN and the
 * certificate's issuer DN must equal the given issuerDN, both compared ignoring case.
 */
package com.melvitix.uibs.cert;

import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.ValidationException;

import java.security.cert.X509Certificate;

/**
 * 采用证书CN进行证书验证.
 * 
 */
public class CertCNValidator implements CertValidator {

	public void check(UserCertDef userCert, String issuerDN, Object x509) throws PeException {
		String dn = CsiiUtils.getCN((X509Certificate) x509);
		String requestDN = userCert.getCertDN();
		// CN is checked first, so a certificate that fails both checks reports
		// invalid_client_cert.
		if(!dn.equalsIgnoreCase(requestDN))
			throw new ValidationException("uibs.invalid_client_cert", new Object[] {requestDN, dn });

		String requestIssuer = CsiiUtils.getIssuerDN(x509);
		if(!requestIssuer.equalsIgnoreCase(issuerDN))
			throw new ValidationException("uibs.invalid_issuer", new Object[] {issuerDN, requestIssuer });	
		
	}

}
