/*
 * Runs the named query for a list of rows and stores that list under resultName, which defaults to
 * "_LISTRESULT".
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.List;
import java.util.Map;

public class SqlQueryListAction extends AbstractIbsSqlAction {
	
    private String sqlName;
    
    private String resultName = "_LISTRESULT";

    private String noRowsMessageCode = "ibs.no_records_found";

    private boolean checkNoRows = true;

    protected void inner(Context context, Map dataMap) {
        List list = getSqlMap().queryForList(sqlName, dataMap);
        // An empty result throws the no-rows validation error only while checkNoRows is true. With
        // it off, the empty list is stored as usual.
        if (list.size() == 0 && checkNoRows) {
            throw new ValidationRuntimeException(noRowsMessageCode);
        }
        context.setData(resultName, list);
    }
    
    public String getSqlName() {
    	return sqlName;
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public void setCheckNoRows(boolean checkNoRows) {
        this.checkNoRows = checkNoRows;
    }

    public void setNoRowsMessageCode(String noRowsMessageCode) {
        this.noRowsMessageCode = noRowsMessageCode;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }
}
