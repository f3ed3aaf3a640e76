/*
 * Builds an HTML textarea named keyName whose content is the escaped context value under that key.
 * With no options, only the textarea is emitted. Otherwise the first option, a Name/Value map or a
 * plain object, supplies a label placed before the textarea and the fallback content for when the
 * context holds no value. cols and rows become attributes only when they are set.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.List;
import java.util.Map;

public abstract class AbstractDynamicTextAreaAction extends AbstractAjaxAction {

	/**
	 * Also the context key read for the current content.
	 */
	private String keyName;
	private String onChange;
	private String namePrefix;
	private String cols;
	private String rows;

	protected Object generate(Object data, Context context) {
		// getData must return a List or null, or the cast fails.
		List list = (List) data;
		String theValue = context.getString(keyName);
		return generateInput(list, theValue, context);
	}

	protected String generateInput(List list, String theValue, Context context) {
		StringBuffer sb = new StringBuffer();
		// 如果没有数据直接打印单项输入框

		if (list == null || list.size() == 0) {
			sb.append("<textarea name='").append(keyName).append("' ");
			if (onChange != null) {
				sb.append("onChange=\"");
				sb.append(onChange);
				sb.append("\"");
			}
			if (cols != null) {
				sb.append(" cols=\"");
				sb.append(cols);
				sb.append("\" ");
			}
			if (rows != null) {
				sb.append(" rows=\"");
				sb.append(rows);
				sb.append("\" ");
			}
			sb.append(">");
			if (theValue != null)
				sb.append(escapeHtml(theValue));
			sb.append("</textarea>");
			return sb.toString();
		}

		// Only the first option is used. For example, [{Name=Note, Value=n/a}] with keyName k and
		// no context value gives Note<textarea name='k' >n/a</textarea> followed by CRLF.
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

		sb.append("<textarea name='").append(keyName).append("' ");
		if (onChange != null) {
			sb.append("onChange=\"");
			sb.append(onChange);
			sb.append("\" ");
		}
		if (cols != null) {
			sb.append(" cols=\"");
			sb.append(cols);
			sb.append("\" ");
		}
		if (rows != null) {
			sb.append(" rows=\"");
			sb.append(rows);
			sb.append("\" ");
		}

		sb.append(">");

		if (theValue != null) {
			sb.append(escapeHtml(theValue));
		} else {
			sb.append(value);
		}

		sb.append("</textarea>");

		sb.append("\r\n");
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

	public void setCols(String cols) {
		this.cols = cols;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	/**
	 * Uses the same five-character escaping as the input action. s must be non-null, which the
	 * callers ensure by checking theValue first.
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
