/*
 * Undoes a host transaction afterwards. rollback first sends a query transaction to check whether
 * the original succeeded. If it did and a rollback transaction is configured, it sends that as
 * well. The outcome is recorded in the context under _JnlStatus as rollback, OK or not found.
 */
package com.melvitix.ibs.action;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.BackwardRecoverable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

public class IbsBackwardRecoverableAction extends IbsTwoPhaseAction implements BackwardRecoverable {
    private String queryTrsName;

    private String rollbackTrsName;

    private String trsStatusName;

    private String successTrsStatus;

    public void rollback(Context context) throws PeException {
        Map dataMap = context.getDataMap();
        Map rs;

        // The same data map is reused for both host calls, and the _HostTransactionCode entry is
        // switched to choose which host transaction runs.
        dataMap.put("_HostTransactionCode", queryTrsName);
        rs = (Map) issueHostTrs(context, dataMap);

        // Only an exact match with successTrsStatus counts as found; any other status value
        // records not found and sends no rollback.
        if (((String) rs.get(trsStatusName)).equals(successTrsStatus)) {
            if (rollbackTrsName != null) {
                dataMap.put("_HostTransactionCode", rollbackTrsName);
                issueHostTrs(context, dataMap);
                context.setData("_JnlStatus", Constants.JNL_STATUS_ROLLBACK);
            } else {
                context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
            }
        } else {
            context.setData("_JnlStatus", Constants.JNL_STATUS_NOT_FOUND);
        }
    }

    public void setRollbackTrsName(String rollbackTrsName) {
        this.rollbackTrsName = rollbackTrsName;
    }

    public void setTrsStatusName(String trsStatusName) {
        this.trsStatusName = trsStatusName;
    }

    public void setSuccessTrsStatus(String successTrsStatus) {
        this.successTrsStatus = successTrsStatus;
    }

    public void setQueryTrsName(String queryTrsName) {
        this.queryTrsName = queryTrsName;
    }
}
