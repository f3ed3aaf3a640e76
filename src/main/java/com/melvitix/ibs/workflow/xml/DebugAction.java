/*
 * Logs the value of an OGNL expression when executed, evaluated against the context's data map
 * with the context itself passed along; the expression comes from setValue.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * Description: 打印debug信息
 * </P>
 */
public class DebugAction implements Action, Executable {
	// --------------------------------------------------------
	// public method
	public void execute(Context ctx) throws PeException {
		// Logged at info level, so the line appears whenever info is enabled, not only in debug.
		Object value = expr.getValue(expression, ctx.getDataMap(), ctx);
		log.info(new StringBuffer("value: ").append(value).toString());
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.expression = value;
	}

	// --------------------------------------------------------
	// property injection
	private static Expr expr = new OgnlExpr();

	private String expression;

	protected Log log = LogFactory.getLog(this.getClass());

}
