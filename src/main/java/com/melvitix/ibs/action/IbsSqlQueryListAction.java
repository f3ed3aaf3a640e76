package com.melvitix.ibs.action;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.ValidationException;

import java.util.List;

/**
 * <p>Query a list of data with specified SQL and put result list into context.</p>
 * <p>If there is no record is found and checkNoRows property is set to true, it will 
 * throw a validation exception with the message code defined by noRowsMessageCode
 * property.</p> 
 */
public class IbsSqlQueryListAction extends AbstractIbsAction implements Executable {
	private String sqlName;
	/**
	 * A value of -1 turns paging off and returns every row. Any other value pages from
	 * "_SQL_BEGIN", or from row 0 if it is absent.
	 */
	private int maxRows = -1;
	private String resultName = "_LISTRESULT";
	private String noRowsMessageCode = "ibs.no_records_found";
	private boolean checkNoRows = true;
	
	public void execute(Context context) throws PeException{
		List list;
		if (maxRows==-1){
			list = getSqlMap().queryForList(sqlName, context.getDataMap());
		} 
		else {
			Integer beginObj = context.getInteger("_SQL_BEGIN");
			if (beginObj != null){
				list = getSqlMap().queryForList(sqlName, context.getDataMap(), beginObj.intValue(), maxRows);
			} else{
				int begin = 0;
				list = getSqlMap().queryForList(sqlName, context.getDataMap(), begin , maxRows);
			}
		}
		
		// Throws before setData, so an empty result never replaces a list already stored under
		// resultName.
		if ((list.size()==0)&&checkNoRows){
			throw new ValidationException(noRowsMessageCode);
		}
		context.setData(resultName, list);
	}
	
	public void setMaxRows(int maxRows) {
		this.maxRows = maxRows;
	}
	
	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}
	
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
	
	public void setCheckNoRows(boolean checkNoRows) {
		this.checkNoRows = checkNoRows;
	}
	
	public void setNoRowsMessageCode(String noRowsMessageCode) {
		this.noRowsMessageCode = noRowsMessageCode;
	}
	
}
