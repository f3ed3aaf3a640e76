/*
 * Fetches a single object with sql and derives the message by evaluating outputExpr with the
 * context data map and that object. When inputKeyName is unset, the query parameters are the
 * context data map plus the prepareSqlFields keys; otherwise only the context entry under
 * inputKeyName is passed.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Map;

public class SqlDynamicExprMessage extends AbstractDynamicMessageAction {
	private String sql;

	private String inputKeyName;

	private String outputExpr;

	private static Expr expr = new OgnlExpr();

	protected Object getData(Context context) {
		Object data;
		if (inputKeyName == null) {
			Map map = context.getDataMap();
			prepareSqlFields(context, map);
			data = getSqlMap().queryForObject(sql, map);
		} else {
			data = getSqlMap().queryForObject(sql,
					context.getData(inputKeyName));
		}
		return data;
	}

	protected Object generate(Object data, Context context) {
		// A null query result still goes through outputExpr, and only that expression's result is
		// checked for null by the parent.
		Object finalData = expr.getValue(outputExpr, context.getDataMap(),
				data);
		return super.generate(finalData, context);
	}

	public void setOutputExpr(String outputExpr) {
		this.outputExpr = outputExpr;
	}

	public void setInputKeyName(String inputKeyName) {
		this.inputKeyName = inputKeyName;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

}
