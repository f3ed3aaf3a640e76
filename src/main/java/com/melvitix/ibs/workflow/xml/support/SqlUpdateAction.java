/*
 * Runs the named update statement with the prepared data map. The affected row count is stored as
 * a Long under countName and logged at debug level.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.Map;

import org.springframework.dao.DataIntegrityViolationException;

public class SqlUpdateAction extends AbstractIbsSqlAction {

    private String sqlName;
    
    private String countName = "_Count";

    private String message = "xmlflow.invalid_update";

    protected void inner(Context context, Map dataMap) {
        try {
            int count = getSqlMap().update(sqlName, dataMap);
            context.setData(countName, new Long(count));
            if (log.isDebugEnabled()) {
                log.debug(new Long(count));
            }            
        } catch (DataIntegrityViolationException e) {
            throw new ValidationRuntimeException(message, e);
        }
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public void setCountName(String countName) {
        this.countName = countName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
