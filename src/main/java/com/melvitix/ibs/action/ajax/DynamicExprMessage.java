/*
 * Produces a message by evaluating OGNL expressions. dataExpr selects the data from the context
 * data map, or the whole map is used when dataExpr is unset. outputExpr is then evaluated with the
 * data map and that data, and the result goes through the parent's null-to-default handling.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

public class DynamicExprMessage extends AbstractDynamicMessageAction {
	private String dataExpr;

	private String outputExpr;

	/**
	 * A single evaluator shared by every instance of this class.
	 */
	private static Expr expr = new OgnlExpr();

	protected Object getData(Context context) {
		if (dataExpr == null)
			return context.getDataMap();

		return expr.getValue(dataExpr, context.getDataMap(),
				context);
	}

	protected Object generate(Object data, Context context) {
		Object result = expr.getValue(outputExpr, context.getDataMap(),
				data);

		return super.generate(result, context);
	}

	public void setDataExpr(String dataExpr) {
		this.dataExpr = dataExpr;
	}

	public void setOutputExpr(String outputExpr) {
		this.outputExpr = outputExpr;
	}
}
