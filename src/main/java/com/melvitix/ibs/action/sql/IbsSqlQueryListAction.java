/*
 * Runs a named query that returns a list and stores the list in the context under resultName,
 * default "_LISTRESULT".
 */
package com.melvitix.ibs.action.sql;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.List;
import java.util.Map;

public class IbsSqlQueryListAction extends AbstractIbsSqlAction {
    private String sqlName;

    private String resultName = "_LISTRESULT";

    private String noRowsMessageCode = "ibs.no_records_found";

    /**
     * When true, an empty result is a validation error rather than an empty list in the context.
     */
    private boolean checkNoRows = true;

    protected void inner(Context context, Map map) {
        List list = getSqlMap().queryForList(sqlName, map);

        // With checkNoRows on, an empty list throws a ValidationRuntimeException carrying
        // noRowsMessageCode and resultName is left unset; with it off, an empty list is stored
        // like any other.
        if (list.size() == 0 && checkNoRows)
            throw new ValidationRuntimeException(noRowsMessageCode);

        context.setData(resultName, list);
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public void setCheckNoRows(boolean checkNoRows) {
        this.checkNoRows = checkNoRows;
    }

    public void setNoRowsMessageCode(String noRowsMessageCode) {
        this.noRowsMessageCode = noRowsMessageCode;
    }
}
