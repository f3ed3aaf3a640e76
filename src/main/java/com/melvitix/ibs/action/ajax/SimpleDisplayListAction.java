/*
 * A table renderer configured entirely through properties. Every prefix and suffix is a plain
 * string, the columns come from a comma-separated list, and the rows are the context entry named
 * listName. Values are written through toString, with null shown as an empty string.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.List;

/**
 * 简单动态表格生成action。
 * <br>输出格式: prefix + 每条记录(recordPrefix + 各字段(fieldsPrefix[i] + 字段值 + fieldsSuffix[i]) + recordSuffix) + suffix
 */

public class SimpleDisplayListAction extends AbstractDisplayListAction {
	private String listName;
	/**
	 * Column order for rendering. It is produced by splitting the setter argument on commas
	 * without trimming, so "a, b" yields the keys "a" and " b".
	 */
	private String[] fieldList;
	/**
	 * Per-column prefixes matched by index. An absent or shorter list gives an empty prefix to the
	 * remaining columns, so two prefixes with three columns leave the third without one.
	 */
	private List fieldsPrefix;
	private List fieldsSuffix;
	private String recordPrefix = "";
	private String recordSuffix = "";
	private String prefix = "";
	private String suffix = "";

	protected String formatField(String fieldName, int fieldIndex, Object value) {
		if (value == null)
			return "";
		return value.toString();
	}

	public Object getData(Context context) {
		return context.getData(listName);
	}

	protected String[] getFieldList() {
		return fieldList;
	}

	protected String getFieldPrefix(String fieldName, int fieldIndex) {
		if (fieldsPrefix == null)
			return "";
		if (fieldsPrefix.size() > fieldIndex)
			return (String) fieldsPrefix.get(fieldIndex);
		else
			return "";
	}

	protected String getFieldSuffix(String fieldName, int fieldIndex) {
		if (fieldsSuffix == null)
			return "";
		if (fieldsSuffix.size() > fieldIndex)
			return (String) fieldsSuffix.get(fieldIndex);
		else
			return "";
	}

	protected String getRecordPrefix() {
		return recordPrefix;
	}

	protected String getRecordSuffix() {
		return recordSuffix;
	}

	protected String getPrefix() {
		return prefix;
	}

	protected String getSuffix() {
		return suffix;
	}

	public void setListName(String listName) {
		this.listName = listName;
	}

	/**
	 * Must be non-null, because split is called on it directly.
	 */
	public void setFieldList(String fieldList) {
		this.fieldList = fieldList.split(",");
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setRecordPrefix(String recordPrefix) {
		this.recordPrefix = recordPrefix;
	}

	public void setRecordSuffix(String recordSuffix) {
		this.recordSuffix = recordSuffix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	public void setFieldsPrefix(List fieldsPrefix) {
		this.fieldsPrefix = fieldsPrefix;
	}

	public void setFieldsSuffix(List fieldsSuffix) {
		this.fieldsSuffix = fieldsSuffix;
	}

}
