package com.melvitix.uibs;

import java.util.Map;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * The rows of a statement by one of their properties, refreshed as AutoFreshCachedData.
 */
public abstract class SqlMapCachedData extends AutoFreshCachedData {
    private final String statement;
    private final String keyProperty;
    private SqlMapClientOperations sqlMap;
    private Map rows;

    protected SqlMapCachedData(String statement, String keyProperty) {
        this.statement = statement;
        this.keyProperty = keyProperty;
    }

    /**
     * The row of the key, or null.
     */
    protected Object getRow(String key) {
        try {
            lockCache();
            return rows.get(key);
        } finally {
            unlockCache();
        }
    }

    protected void updateCacheInner() {
        rows = sqlMap.queryForMap(statement, null, keyProperty);
    }

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }
}
