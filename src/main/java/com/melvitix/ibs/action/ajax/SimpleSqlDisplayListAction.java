/*
 * Loads the rows by running sql through getSqlMap().queryForList. The parameters are the context
 * data map after prepareSqlFields has added time and customer keys.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * 简单动态表格生成action，列表数据由<code>sql</code>查询得到。
 */

public class SimpleSqlDisplayListAction extends SimpleDisplayListAction {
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
