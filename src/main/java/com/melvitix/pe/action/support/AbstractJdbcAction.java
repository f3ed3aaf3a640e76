package com.melvitix.pe.action.support;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.config.support.SqlMapAware;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * An action on the SQL map the framework hands it.
 */
public abstract class AbstractJdbcAction implements Action, SqlMapAware {
    private SqlMapClientOperations sqlMap;

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }

    protected SqlMapClientOperations getSqlMap() {
        return sqlMap;
    }
}
