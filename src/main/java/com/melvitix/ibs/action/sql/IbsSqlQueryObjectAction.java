/*
 * Runs a named query for a single object and puts the result into the context in one of three
 * ways, chosen in inner.
 */
package com.melvitix.ibs.action.sql;

import com.melvitix.pe.core.Context;

import java.util.Map;

public class IbsSqlQueryObjectAction extends AbstractIbsSqlAction {
    private String sqlName;

    private String resultName;

    protected void inner(Context context, Map map) {
        Object ret = getSqlMap().queryForObject(sqlName, map);
        // With resultName set, the result goes under that key. Otherwise a Map result replaces the
        // context's data map through setDataMap, and any other result, including null, is stored
        // under "_RESULT".
        if (this.resultName != null) {
            context.setData(this.resultName, ret);
        } else if (ret instanceof Map) {
            context.setDataMap((Map) ret);
        } else {
            context.setData("_RESULT", ret);
        }
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }
}
