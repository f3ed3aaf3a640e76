/*
 * Updates an existing journal record from the context's data map. execute removes the sensitive
 * keys and can store an externalized copy of the map. It then adds timestamps and defaults and
 * runs the configured update statement, "common.updateJnl" by default.
 */
package com.melvitix.ibs.journal;

import com.melvitix.pe.action.support.AbstractJdbcExecutableAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.transform.stream.extern.ExternUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpdateJournal extends AbstractJdbcExecutableAction {
    private Log log = LogFactory.getLog(this.getClass());

    private String defaultJnlStatus = "0";

    private String sql = "common.updateJnl";

    private boolean externFlag = false;

    /**
     * Keys removed from the data map before anything else, so they reach neither the externalized
     * copy nor the update parameters; they are removed from the context's own map, not from a
     * copy.
     */
    private List sensitiveFields;

    public void execute(Context context) throws PeException {
        Map map = context.getDataMap();
        if (sensitiveFields != null) {
            for (Iterator iter = sensitiveFields.iterator(); iter.hasNext();) {
                map.remove(iter.next());
            }
        }

        // Off by default here. When on, the map is externalized after the removal, and any failure
        // becomes a PeRuntimeException with code "ibserror.extern_failed".
        if (externFlag) {
            try {
                map.put("_JnlData", ExternUtil.extern(map));
            } catch (Exception e) {
                throw new PeRuntimeException("ibserror.extern_failed", e);
            }
        }

        map.put("_TransactionTimestamp", context.getTimestamp());
        map.put("_TransactionSqlDate", new Date(
                context.getTimestamp().getTime()));
        // The end time is the clock at this call, while the transaction timestamp comes from the
        // context.
        map.put("_EndTime", new Timestamp(System.currentTimeMillis()));
        // A missing reject code becomes an empty string, so the statement receives a value for it.
        if (map.get("_RejCode") == null) {
            map.put("_RejCode", "");
        }
        // Only a missing status gets the default; a status already in the data is kept.
        if (map.get("_JnlStatus") == null) {
            map.put("_JnlStatus", this.defaultJnlStatus);
        }

        if (log.isDebugEnabled()) {
            log.debug(map);
        }
        getSqlMap().update(sql, map);
    }

    public void setDefaultJnlStatus(String defaultJnlStatus) {
        this.defaultJnlStatus = defaultJnlStatus;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

    public void setExternFlag(boolean externFlag) {
        this.externFlag = externFlag;
    }

    public void setSensitiveFields(List sensitiveFields) {
        this.sensitiveFields = sensitiveFields;
    }

}
