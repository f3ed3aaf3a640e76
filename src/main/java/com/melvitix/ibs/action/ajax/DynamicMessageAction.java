/*
 * Uses the context string under outputKeyName as the message; when that lookup returns null, the
 * parent's default message is used instead.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

public class DynamicMessageAction extends AbstractDynamicMessageAction {

	private String outputKeyName;

	protected Object getData(Context context) {
		return context.getString(outputKeyName);
	}
	
	public void setOutputKeyName(String outputKeyName) {
		this.outputKeyName = outputKeyName;
	}
}
