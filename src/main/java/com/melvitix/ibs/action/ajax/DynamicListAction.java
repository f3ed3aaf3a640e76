/*
 * Supplies the select options from the context entry named by listName, which defaults to "List".
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

/**
 * 动态select对象生成action。
 */

public class DynamicListAction extends AbstractDynamicListAction {

	private String listName = "List";

	public Object getData(Context context) {
		return context.getData(this.listName);
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

}
