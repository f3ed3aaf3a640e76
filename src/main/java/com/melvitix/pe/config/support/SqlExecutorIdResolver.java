/*
 * Lets a bean report a string id for its SQL executor.
 */
package com.melvitix.pe.config.support;

public interface SqlExecutorIdResolver {
    String getSqlExecutorId();
}
