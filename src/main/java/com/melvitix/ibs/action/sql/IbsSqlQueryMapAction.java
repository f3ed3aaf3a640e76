/*
 * Runs a named query and turns its rows into a map keyed by the column keyName, then stores that
 * map under resultName. The default key is "_LISTRESULT", the same default as the list action, so
 * using both in one flow needs a different resultName.
 */
package com.melvitix.ibs.action.sql;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.Map;

public class IbsSqlQueryMapAction extends AbstractIbsSqlAction {
    private String sqlName;

    /**
     * Column whose value becomes each entry's key in the result map.
     */
    private String keyName;

    /**
     * Optional column used for each entry's value; when null, inner calls the queryForMap form
     * that takes only the key column.
     */
    private String valueName;

    private String resultName = "_LISTRESULT";

    private String noRowsMessageCode = "ibs.no_records_found";

    private boolean checkNoRows = true;

    protected void inner(Context context, Map map) {
        Map ret;
        if (valueName != null)
            ret = getSqlMap().queryForMap(sqlName, map, keyName, valueName);
        else
            ret = getSqlMap().queryForMap(sqlName, map, keyName);

        // Same empty check as the list action: with checkNoRows on, an empty map throws with
        // noRowsMessageCode and nothing is stored.
        if (ret.size() == 0 && checkNoRows)
            throw new ValidationRuntimeException(noRowsMessageCode);

        context.setData(resultName, ret);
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

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

}
