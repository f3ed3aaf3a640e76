/*
 * Renders a list of record maps as one string, using markup pieces that the subclass supplies.
 * generate writes the outer prefix, then for each record its record prefix, each column in
 * getFieldList order wrapped in that field's prefix, formatted value and suffix, and finally the
 * record suffix and outer suffix. When emptyListResult is set, a null or empty list returns that
 * localized message instead of the table.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.core.Context;

import java.util.List;
import java.util.Map;

/**
 * 这个类作为动态显示一条列表记录的父类，在显示每个条目的时候，需要设置他们之间的分隔符， 以及每个字段的分隔符，字段的显示顺序，标题文字以及字段在页面上的格式。
 * 在使用过程中需要自己去实现。
 * 例如：
 * <pre>
 * [表格开始，
 * 行开始
 * 1列开始
 * (value)
 * 列结束
 * 2列开始
 * （value）
 * 列结束
 * .....
 * 行结束，
 * 行开始
 * 1列开始
 * (value)
 * 列结束
 * 2列开始
 * （value）
 * 列结束
 * .....
 * 行结束，
 * .............
 * .............
 * 行开始
 * 1列开始
 * (value)
 * 列结束
 * 2列开始
 * （value）
 * 列结束
 * .....
 * 行结束
 * 表格结束]
 * </pre>
 * 
 */
public abstract class AbstractDisplayListAction extends
		AbstractAjaxAction {

	/**
	 * Message key returned in place of the table for a null or empty list. When it is unset, an
	 * empty list still renders as prefix plus suffix.
	 */
	private String emptyListResult;

	protected Object generate(Object data, Context context) {

		// getData must return a List of Map records, or null. Any other type fails this cast, and
		// execute then writes the error message.
		List list = (List) data;

		if (emptyListResult != null && (list == null || list.size() == 0))
			return getMessage(emptyListResult, null, emptyListResult, context
					.getLocale());
		
		StringBuffer sb = new StringBuffer();

		sb.append(getPrefix());

		String[] columns = getFieldList();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				Map record = (Map) list.get(i);
				sb.append(getRecordPrefix());
				// A column missing from a record passes null to formatField. Example: columns
				// {a,b} and record {a=1} give
				// fieldPrefix(a,0)+formatField(a,0,1)+fieldSuffix(a,0), then the same for b with a
				// null value.
				for (int j = 0; j < columns.length; j++) {
					Object theValue = record.get(columns[j]);
					sb.append(getFieldPrefix(columns[j], j));
					sb.append(formatField(columns[j], j, theValue));
					sb.append(getFieldSuffix(columns[j], j));
				}
				sb.append(getRecordSuffix());
			}
		}

		sb.append(getSuffix());

		return sb.toString();
	}

	protected abstract String formatField(String fieldName, int fieldIndex,
			Object value);

	protected abstract String[] getFieldList();

	/**
	 * 获取某一个字段的前缀
	 */
	protected abstract String getFieldPrefix(String fieldName, int fieldIndex);

	/**
	 * 获取某一个字段的后缀
	 */
	protected abstract String getFieldSuffix(String fieldName, int fieldIndex);

	/**
	 * 获取某一行的前缀
	 */
	protected abstract String getRecordPrefix();

	/**
	 * 获取某一行的后缀
	 */
	protected abstract String getRecordSuffix();
	
	/**
	 * 获取本div的前缀
	 */
	protected abstract String getPrefix();
	
	/**
	 * 获取本div的后缀
	 */
	protected abstract String getSuffix();
	
	public void setEmptyListResult(String emptyListResult) {
		this.emptyListResult = emptyListResult;
	}
}
