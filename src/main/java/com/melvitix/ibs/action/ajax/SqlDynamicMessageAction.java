/*
 * Fetches one object by sql and turns it into message text. The parameter is either the context
 * data map with the prepareSqlFields keys or only the context entry under inputKeyName.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * 动态消息生成action，消息由<code>sql</code>查询得到。
 * 如果设置了<code>outputKeyName</code>，则返回查询结果map中该key对应的值，否则返回整个查询结果。
 */

public class SqlDynamicMessageAction extends AbstractDynamicMessageAction {
	private String sql;

	private String inputKeyName;

	private String outputKeyName;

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
		// With outputKeyName set, the result must be a Map. For example, {Balance=12.5} with key
		// Balance gives "12.5", while a missing key or null result gives null and therefore the
		// default message.
		if (outputKeyName != null) {
			if (data != null && ((Map) data).get(outputKeyName) != null)
				return String.valueOf(((Map) data).get(outputKeyName));
			else
				return null;
		} else {
			// Without outputKeyName, the whole result is converted with String.valueOf.
			if (data != null)
				return String.valueOf(data);
			else
				return null;
		}
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setInputKeyName(String inputKeyName) {
		this.inputKeyName = inputKeyName;
	}

	public void setOutputKeyName(String outputKeyName) {
		this.outputKeyName = outputKeyName;
	}

}
