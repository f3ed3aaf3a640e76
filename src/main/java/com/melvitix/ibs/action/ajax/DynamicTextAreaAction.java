/*
 * Supplies the textarea options as the context entry named by listName, which is expected to be
 * configured.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

public class DynamicTextAreaAction extends AbstractDynamicTextAreaAction {

	private String listName = "";

	public Object getData(Context context) {
		return context.getData(this.listName);
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

}
