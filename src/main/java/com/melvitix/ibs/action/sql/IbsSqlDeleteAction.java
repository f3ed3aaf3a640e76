/*
 * Runs a named delete statement with the prepared parameter map and stores the affected row count
 * in the context under countName.
 */
package com.melvitix.ibs.action.sql;

import com.melvitix.pe.core.Context;

import java.util.Map;

public class IbsSqlDeleteAction extends AbstractIbsSqlAction {
    private String sqlName;

    private String countName = "_Count";

    protected void inner(Context context, Map map) {
        int count = getSqlMap().delete(sqlName, map);
        // The count is boxed as a Long, so three deleted rows are stored as 3L under "_Count" by
        // default.
        context.setData(countName, new Long(count));
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }

    public void setCountName(String countName) {
        this.countName = countName;
    }
}
