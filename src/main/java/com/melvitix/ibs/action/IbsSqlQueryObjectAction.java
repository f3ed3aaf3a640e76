package com.melvitix.ibs.action;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

/**
 * <p> Query a single object by specified sql and set the result into context with specified result name.
 * If result name is empty and the single object is <code>java.util.Map</code> (Generally this is the case if 
 * the result is defined with resultMap in ibatis sql map), its key/value pairs will be put into context directly. 
 * If result name is empty and the object is not a map, it is set into context as "_RESULT".
 * Otherwise, it is set into context with the specified name.</p>
 */
public class IbsSqlQueryObjectAction extends AbstractIbsAction implements Executable {
	private String sqlName;
	private String resultName;
	
	public void execute(Context context) throws PeException{
		Object obj = getSqlMap().queryForObject(sqlName, context.getDataMap());
		// A set resultName always wins, even when the result is a Map or null.
		if (resultName != null){
			context.setData(resultName, obj);
		} else if (obj instanceof Map) {
			// The map's entries are put into the context data directly.
			context.setDataMap((Map)obj);
		}
		else {
			context.setData("_RESULT", obj);
		}
	}
	
	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}
	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
