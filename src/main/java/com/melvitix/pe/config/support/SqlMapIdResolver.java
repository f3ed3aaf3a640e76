package com.melvitix.pe.config.support;

/**
 * Names the database whose SQL map a bean is handed: the bean "&lt;id&gt;SqlMap", or "sqlMap"
 * when the id is null.
 */
public interface SqlMapIdResolver {
    String getSqlMapId();
}
