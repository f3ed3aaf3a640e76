/*
 * A single-phase action that uses the SQL map held by AbstractJdbcAction.
 */
package com.melvitix.pe.action.support;

import com.melvitix.pe.action.Executable;

public abstract class AbstractJdbcExecutableAction extends AbstractJdbcAction implements Executable {
}
