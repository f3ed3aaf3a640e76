/*
 * Runs the named insert statement with the prepared data map. Whatever the insert returns is
 * stored under resultName, which defaults to "_InsertResult".
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.Map;

import org.springframework.dao.DataIntegrityViolationException;

public class SqlInsertAction extends AbstractIbsSqlAction {
	
    private String sqlName;
    
    private String resultName = "_InsertResult";
    
    private String message = "xmlflow.invalid_insert";

    protected void inner(Context context, Map dataMap) {
        try {
            Object result = getSqlMap().insert(sqlName, dataMap);
            if (log.isDebugEnabled()) {
                log.debug(result);
            }
            context.setData(resultName, result);
        } catch (DataIntegrityViolationException e) {
            throw new ValidationRuntimeException(message, e);
        }
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
