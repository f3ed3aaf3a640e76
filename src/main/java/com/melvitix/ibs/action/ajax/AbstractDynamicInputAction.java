/*
 * Builds HTML input markup from a list of options and the current value held in the context under
 * keyName. generate takes the radio/checkbox path, which emits one input per option and checks
 * those whose value is among the submitted values. Otherwise it takes the single-input path, which
 * uses only the first option as label and fallback value. An option is either a Map with Name and
 * Value entries or a plain object that serves as both. When namePrefix is set, labels are resolved
 * as message keys of the form namePrefix.name.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.List;
import java.util.Map;

public abstract class AbstractDynamicInputAction extends AbstractAjaxAction {

	/**
	 * Serves both as the context key for the current value(s) and as the name attribute of every
	 * generated input.
	 */
	private String keyName;

	private String onChange;
	/**
	 * Only "radio" or "checkbox" selects the multi-input path. Any other value, null included,
	 * gives a single input with no type attribute.
	 */
	private String type;
	private String size;
	private String namePrefix;

	protected Object generate(Object data, Context context) {
		List list = (List) data;
		if (type != null&&(type.equals("radio")||type.equals("checkbox"))) {
			String[] theValues = context.getStringArray(keyName);
			return generateInputForRadioAndCheckbox(list, theValues, context);
		} else {
			String theValue = context.getString(keyName);
			return generateInput(list, theValue, context);
		}
	}

	/**
	 * With no options, emits a bare input holding the escaped current value. With options, emits
	 * the first option's label and then an input whose value is the escaped current value, or the
	 * option value as it stands when there is no current value. Later options are ignored.
	 */
	protected String generateInput(List list, String theValue, Context context) {
		StringBuffer sb = new StringBuffer();
		// 如果没有数据直接打印单项输入框

		if (list == null || list.size() == 0) {
			sb.append("<input name='").append(keyName).append("' ");
			if (size != null) {
				sb.append("size=\"");
				sb.append(size);
				sb.append("\" ");
			}
			if (onChange != null) {
				sb.append("onChange=\"");
				sb.append(onChange);
				sb.append("\" ");
			}
			sb.append("value=\"");
			if (theValue != null)
				sb.append(escapeHtml(theValue));
			sb.append("\" ");
			sb.append(">");
			return sb.toString();
		}

		// Only the first element is used. For example, [{Name=Amount, Value=100}] with keyName k
		// and no context value renders Amount<input name='k' value="100" > followed by CRLF.
		Object obj = list.get(0);
		Object name = obj;
		Object value = obj;
		if (obj instanceof Map) {
			name = ((Map) obj).get("Name");
			value = ((Map) obj).get("Value");
		}

		if (namePrefix != null) {
			String messageKey = new StringBuffer(namePrefix).append('.').append(
					name).toString();
			sb.append(getMessage(messageKey, null, messageKey, context.getLocale()));
		} else {
			sb.append(name);
		}

		sb.append("<input name='").append(keyName).append("' ");
		if (size != null) {
			sb.append("size=\"");
			sb.append(size);
			sb.append("\" ");
		}
		if (onChange != null) {
			sb.append("onChange=\"");
			sb.append(onChange);
			sb.append("\" ");
		}

		sb.append("value=\"");
		if (theValue != null) {
			sb.append(escapeHtml(theValue));
		} else {
			sb.append(value);
		}
		sb.append("\" ");

		sb.append(">");
		sb.append("\r\n");
		return sb.toString();
	}
	
	/**
	 * An empty list gives one input of the configured type with an empty value and nothing
	 * checked.
	 */
	protected String generateInputForRadioAndCheckbox(List list, String[] theValues, Context context) {
		StringBuffer sb = new StringBuffer();
		// 如果没有数据直接打印单项输入框

		if (list == null || list.size() == 0) {
			sb.append("<input name='").append(keyName).append("' ");
			sb.append("type='").append(type).append("' ");
			if (onChange != null) {
				sb.append("onChange=\"");
				sb.append(onChange);
				sb.append("\"");
			}
			sb.append("value=\"");
			sb.append("\" ");
			sb.append(">");
			return sb.toString();
		}

		for (int i = 0; i < list.size(); i++) {
			
			Object obj = list.get(i);
			Object name = obj;
			Object value = obj;
			if (obj instanceof Map) {
				name = ((Map) obj).get("Name");
				value = ((Map) obj).get("Value");
			}
			
			sb.append("<input name='").append(keyName).append("' ");
			sb.append("type='").append(type).append("' ");
			if (onChange != null) {
				sb.append("onChange=\"");
				sb.append(onChange);
				sb.append("\" ");
			}
			sb.append("value=\"");
			sb.append(value);
			sb.append("\" ");
			// An option is checked when its value's toString equals any submitted value, so values
			// {"A","C"} check options A and C only. Option values must be non-null here because
			// toString is called on them.
			if(type!=null&&theValues!=null){
				for (int j = 0; j < theValues.length; j++) {
					if(value.toString().equals(theValues[j])){
						sb.append("checked");
						break;
					}
				}
			}
			sb.append(">");
			// The label follows the input here, whereas generateInput places it before.
			if (namePrefix != null) {
				String messageKey = new StringBuffer(namePrefix).append('.').append(
						name).toString();
				sb.append(getMessage(messageKey, null, messageKey, context.getLocale()));
			} else {
				sb.append(name);
			}
			
			sb.append("\r\n");
		}
		
		return sb.toString();
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public void setOnChange(String onChange) {
		this.onChange = onChange;
	}
	
	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}
	
	public void setSize(String size) {
		this.size = size;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Replaces the five HTML-special characters with entities, so a"b becomes a&quot;b. s must be
	 * non-null; callers check theValue before calling.
	 */
	private static String escapeHtml(String s) {
		StringBuffer out = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}
}
