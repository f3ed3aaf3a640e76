/*
 * Supplies the input options as the context entry named by listName, which is expected to be
 * configured for each use.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

/**
 * 动态input输入框
 */

public class DynamicInputAction extends AbstractDynamicInputAction {

	private String listName="";

	public Object getData(Context context) {
		return context.getData(this.listName);
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

}
