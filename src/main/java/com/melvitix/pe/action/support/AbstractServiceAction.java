/*
 * Stores the services map and the SQL map that the framework injects through the two Aware
 * setters, and gives subclasses lookups into them.
 */
package com.melvitix.pe.action.support;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.config.support.ServicesAware;
import com.melvitix.pe.config.support.SqlMapAware;

import java.util.Map;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * An action that reaches the named services and the SQL map the framework hands it.
 */
public abstract class AbstractServiceAction implements Action, ServicesAware, SqlMapAware {
    private Map services;
    private SqlMapClientOperations sqlMap;

    public void setServices(Map services) {
        this.services = services;
    }

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }

    /**
     * Returns null when no services map was set or the name is absent, so callers must check the
     * result.
     */
    protected Object getService(String name) {
        return services == null ? null : services.get(name);
    }

    protected SqlMapClientOperations getSqlMap() {
        return sqlMap;
    }
}
