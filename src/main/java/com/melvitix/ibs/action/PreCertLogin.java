/*
 * Logs a user in by client certificate. execute takes the subject DN of the client certificate for
 * the configured issuers and cuts out its CN component. It splits the CN on @ to get the customer
 * and certificate numbers. It then loads the user's info with an SQL query and replaces the
 * context data map with the result.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.List;
import java.util.Map;

public class PreCertLogin extends AbstractIbsAction implements Executable {
    private List issuers;

    private String sql = "common.loadUserInfoByCert";

    public void execute(Context context) throws PeException {
        String dn = CsiiUtils.getSubjectDN(CsiiUtils.getClientCertificate(context, issuers));

        int i = dn.indexOf("CN=");
        if (i == -1)
            throw new PeException("ibs.invalid_dn");

        // The CN runs from CN= up to the next comma or the end of the DN, and it keeps the CN=
        // prefix itself.
        int j = dn.indexOf(",", i + 1);
        String certCN;

        if (j == -1) {
            certCN = dn.substring(i);
        } else {
            certCN = dn.substring(i, j);
        }
        parseCN(context, certCN);
        setUserInfo(context);
    }

    protected void setUserInfo(Context context) throws PeException {
        // The query receives the data map holding the parsed numbers; finding no row is an error,
        // not an empty login.
        Map map = (Map) getSqlMap().queryForObject(sql, context.getDataMap());
        if (map == null)
            throw new PeException("ibs.cannot_find_user_for_cert");
        else
            context.setDataMap(map);
    }

    protected void parseCN(Context context, String certCN) {
        // The CN needs at least four @-separated parts: the third is stored as _CifNo and the
        // fourth as _CertNo.
        String[] cnParts = certCN.split("@");
        context.setData("_CifNo", cnParts[2]);
        context.setData("_CertNo", cnParts[3]);
    }

    public void setIssuers(List issuers) {
        this.issuers = issuers;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }
}
