/*
 * Loads the select options with queryForList on sql, passing the context data map after
 * prepareSqlFields has added time and customer keys.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * 动态select对象生成action，选项由<code>sql</code>查询得到。
 * 查询结果的每条记录应为包含Name和Value两项的map，否则记录本身同时作为名称和值。
 */

public class SqlDynamicListAction extends AbstractDynamicListAction {
	private String sql;

	public Object getData(Context context) {
		Map data = context.getDataMap();
		prepareSqlFields(context, data);
		return getSqlMap().queryForList(sql, data);
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
