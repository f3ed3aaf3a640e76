package com.melvitix.pe.config.support;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * A bean that is handed the SQL map at start.
 */
public interface SqlMapAware {
    void setSqlMap(SqlMapClientOperations sqlMap);
}
