/*
 * Inserts one journal row per map taken from the context variable, giving each row a freshly
 * generated journal number. The variable may be an array of maps, a List of maps or a single map.
 * Each map goes through insertJournal, which fills in the number and a default status and runs the
 * configured insert statement, "common.insertJnl" by default.
 */
package com.melvitix.ibs.journal;

import com.melvitix.pe.action.support.AbstractJdbcExecutableAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.service.id.IdFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SimpleJournal extends AbstractJdbcExecutableAction {
    private IdFactory idFactory;

    private String defaultJnlStatus = "0";

    private String sql = "common.insertJnl";

    public void execute(Context ctx) throws PeException {
        Object var = ctx.getVariable();
        // An array or List is processed element by element and each element must be a Map;
        // anything else is cast to Map directly.
        if (var instanceof Object[]) {
            Object[] maps = (Object[]) var;
            for (int i = 0; i < maps.length; i++)
                insertJournal((Map) maps[i]);
            return;
        }
        if (var instanceof List) {
            List maps = (List) var;
            for (Iterator iter = maps.iterator(); iter.hasNext();) {
                Map map = (Map) iter.next();
                insertJournal(map);
            }
            return;
        }
        insertJournal((Map) var);
    }

    private void insertJournal(Map data) {
        // One id is generated per map, so an array of three maps uses three numbers.
        Object jnlNo = getIdFactory().generate();
        data.put("_JnlNo", jnlNo);
        // Only a missing or null status gets the default; an existing status is kept.
        if (data.get("_JnlStatus") == null) {
            data.put("_JnlStatus", this.defaultJnlStatus);
        }
        this.getSqlMap().insert(this.sql, data);
        // The number is written back after the insert, so the map ends up holding the generated
        // number whatever the statement did to that key.
        data.put("_JnlNo", jnlNo);
    }

    public IdFactory getIdFactory() {
        return idFactory;
    }

    public void setIdFactory(IdFactory idFactory) {
        this.idFactory = idFactory;
    }

    public void setDefaultJnlStatus(String defaultJnlStatus) {
        this.defaultJnlStatus = defaultJnlStatus;
    }

    public void setSql(String sql) {
        this.sql = sql;
    }

}
