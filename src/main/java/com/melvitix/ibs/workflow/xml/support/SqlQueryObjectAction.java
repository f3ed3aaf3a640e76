/*
 * Runs the named query for a single object. The result goes under resultName if one is set.
 * Otherwise a Map result replaces the whole data map.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.core.Context;

import java.util.Map;

public class SqlQueryObjectAction extends AbstractIbsSqlAction {
    private String sqlName;
    
    private String resultName;

    protected void inner(Context context, Map dataMap) {
        Object result = getSqlMap().queryForObject(sqlName, dataMap);
        if (resultName != null) {
            context.setData(resultName, result);
        } else {
        	// A null result is not a Map, so it is stored under "_RESULT" as null.
        	if (result instanceof Map) {
            	context.setDataMap((Map)result);	
            } else {
            	context.setData("_RESULT", result);
            }
        }
    }
    
    public String getSqlName() {
    	return sqlName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}    
}
