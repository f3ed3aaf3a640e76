/*
 * Runs one named SQL-map update with the context's whole data map as its parameter object, then
 * sets that same map back as the context's data.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

public class CallStoredProcedure extends AbstractAction {
    private String sqlName;

    public void execute(Context context) throws PeException {
        Map map = context.getDataMap();

        // sqlName must be set before execute runs.
        getSqlMap().update(sqlName, map);

        context.setDataMap(map);
    }

    public void setSqlName(String sqlName) {
        this.sqlName = sqlName;
    }
}
