package com.melvitix.uibs.cert;

import com.melvitix.pe.action.AbstractExecutableAction;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * The certificate login's check, after PreCertLogin has read the user's stored certificate into
 * the data (CertDN, CertSerialNo, IssuerDN): the certificate validator checks the request's client
 * certificate against it and the stored issuer.
 */
public class CertCheckAction extends AbstractExecutableAction {
    private CertValidator certValidator;

    public void execute(Context context) throws PeException {
        UserCertDef userCert = new UserCertDef();
        userCert.setCertDN(context.getString("CertDN"));
        userCert.setCertSerialNo(context.getString("CertSerialNo"));
        userCert.setIssuerDN(context.getString("IssuerDN"));
        certValidator.check(userCert, userCert.getIssuerDN(), CsiiUtils.getClientCertificate(context, null));
    }

    public void setCertValidator(CertValidator certValidator) {
        this.certValidator = certValidator;
    }
}
