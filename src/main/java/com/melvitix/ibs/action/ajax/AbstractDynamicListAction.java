/*
 * Builds an HTML select element from a list of options. The option whose value matches the context
 * entry under keyName is marked selected. getData may return a List or an object array, which is
 * wrapped as a list; any other type renders a select with no data options. An optional leading
 * option uses addedValue and the localized addedName label. Options follow the Name/Value map
 * convention, and namePrefix turns labels into message keys.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public abstract class AbstractDynamicListAction extends AbstractAjaxAction {

	private String keyName;

	private String onChange;

	private String addedName;

	/**
	 * Defaults to an empty string, so the leading option posts an empty value unless one is
	 * configured.
	 */
	private String addedValue = "";

	private String namePrefix;

	protected void writeToPage(Context context, String data) {
		try {
			context.setData("Content", data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	protected Object generate(Object data, Context context) {
		List list = null;
		if (data instanceof List) {
			list = (List) data;
		} else {
			if (data != null && data.getClass().isArray()) {
				// A primitive array passes isArray but fails this Object[] cast, and execute then
				// writes the error message.
				list = Arrays.asList((Object[]) data);
			}
		}

		// Must be a String or null; it is compared with each option's value string.
		String theValue = (String) context.getData(keyName);

		StringBuffer sb = new StringBuffer();

		sb.append("<select name='").append(keyName).append("' ");
		if (onChange != null) {
			sb.append("onChange=\"");
			sb.append(onChange);
			sb.append("\"");
		}
		sb.append(">");

		if (addedName != null) {
			sb.append("<option value=\"");
			sb.append(addedValue);
			sb.append("\" ");
			sb.append(">");
			sb.append(getMessage(addedName, null, addedName, context.getLocale()));
			sb.append("\r\n");
		}

		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Object obj = list.get(i);
				Object name = obj;
				Object value = obj;
				if (obj instanceof Map) {
					name = ((Map) obj).get("Name");
					value = ((Map) obj).get("Value");
				}

				sb.append("<option value=\"");
				sb.append(value);
				sb.append("\" ");
				// The comparison uses toString, so a numeric option 5 matches the string "5".
				// Every option that matches is marked selected.
				if (theValue != null && value.toString().equals(theValue))
					sb.append("selected");
				sb.append(">");

				if (namePrefix != null) {
					String messageKey = new StringBuffer(namePrefix).append('.')
							.append(name).toString();
					sb.append(getMessage(messageKey, null, messageKey, context
							.getLocale()));
				} else {
					sb.append(name);
				}

				sb.append("\r\n");
			}
		}

		sb.append("</select>");

		return sb.toString();
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}

	public void setAddedName(String addedName) {
		this.addedName = addedName;
	}

	public void setAddedValue(String addedValue) {
		this.addedValue = addedValue;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}
}
