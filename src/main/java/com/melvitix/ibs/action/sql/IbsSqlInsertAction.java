/*
 * Runs a named insert statement with the prepared parameter map and stores whatever the SQL map
 * returns under resultName, default "_InsertResult".
 */
package com.melvitix.ibs.action.sql;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.Map;

import org.springframework.dao.DataIntegrityViolationException;

public class IbsSqlInsertAction extends AbstractIbsSqlAction {
    private String sqlName;

    private String resultName = "_InsertResult";

    protected void inner(Context context, Map map) {
        try {
            Object key = getSqlMap().insert(sqlName, map);
            if(log.isDebugEnabled())
                log.debug(key);
            context.setData(resultName, key);
        } catch (DataIntegrityViolationException e) {
            throw new ValidationRuntimeException("DataIntegrityViolation", e);
        }
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }
}
