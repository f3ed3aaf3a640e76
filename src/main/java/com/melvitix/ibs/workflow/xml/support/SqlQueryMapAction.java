/*
 * Runs the named query and keys the returned rows by the keyName column into a map, which is
 * stored under resultName.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.Map;

public class SqlQueryMapAction extends AbstractIbsSqlAction {
    private String sqlName;

    private String keyName;

    private String valueName;

    /**
     * The default name is the same as the list action's, so using both in one flow without
     * renaming one makes the later result overwrite the earlier one.
     */
    private String resultName = "_LISTRESULT";

    private String noRowsMessageCode = "ibs.no_records_found";

    private boolean checkNoRows = true;

    protected void inner(Context context, Map dataMap) {
        Map map;
        // With valueName set, each key maps to that column's value. Without it, each key maps to
        // the whole row object, as in iBATIS queryForMap.
        if (valueName != null) {
            map = getSqlMap().queryForMap(sqlName, dataMap, keyName, valueName);
        } else {
            map = getSqlMap().queryForMap(sqlName, dataMap, keyName);
        }
        // An empty map throws only while checkNoRows is true.
        if (map.size() == 0 && checkNoRows) {
            throw new ValidationRuntimeException(noRowsMessageCode);
        }
        context.setData(resultName, map);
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

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setValueName(String valueName) {
        this.valueName = valueName;
    }

}
