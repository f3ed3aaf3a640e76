/*
 * Ignores any data and returns the current time in milliseconds as a decimal string. For example,
 * one second after the epoch gives "1000".
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

/**
 * 动态取系统时间生成action。系统时间为1970年1月1日0时0分起的毫秒时间数
 */

public class TimestampAction extends AbstractAjaxAction {

	protected Object generate(Object data, Context context) {
		return Long.toString(System.currentTimeMillis());
	}

	protected Object getData(Context context) {
		return null;
	}
}
