/*
 * Returns the fetched data unchanged. When the data is null, it returns the localized
 * defaultMessage, or an empty string if no default is configured.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

public abstract class AbstractDynamicMessageAction extends AbstractAjaxAction {
	
	/**
	 * Message key, also used as the fallback text when the key is not resolved.
	 */
	private String defaultMessage;

	protected Object generate(Object data, Context context) {
		if(data==null){
			if(defaultMessage!=null){
				return getMessage(defaultMessage,null,defaultMessage,context.getLocale());
			}else{
				return "";
			}
		}
		return data;
	}

	public void setDefaultMessage(String defaultMessage) {
		this.defaultMessage = defaultMessage;
	}

	public String getDefaultMessage(){
		return defaultMessage;
	}
}
