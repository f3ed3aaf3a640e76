/*
 * Formats the context's data map with a Formatter found among the beans, passing the map as both
 * arguments. The result is stored under resultName if one is set, or otherwise becomes the context
 * variable.
 */
package com.melvitix.ibs.workflow.xml.support;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.transform.Formatter;
import com.melvitix.pe.transform.TransformerFactoryInterface;

import java.util.Map;

public class FormatterAction extends AbstractIbsAction {
	
	private String fmtId;
	
	private String factoryId;
	
	private String resultName;

	public void execute(Context context) throws PeException {
		Map dataMap = context.getDataMap();
		
		Object resultFmt = null;
		
		// When factoryId is set, fmtId names a transformer inside that factory. Otherwise fmtId
		// names a Formatter bean directly.
		if (factoryId != null) {
			TransformerFactoryInterface factory = (TransformerFactoryInterface)getBean(factoryId, TransformerFactoryInterface.class);
			if (factory != null) {
				resultFmt = factory.getTransformer(fmtId);
			}
		} else {
			resultFmt = getBean(fmtId, Formatter.class);
		}
		
		// This is reached when the factory bean is absent, or when the factory or the bean lookup
		// yields no formatter.
		if (resultFmt == null) {
			throw new PeRuntimeException("ibs.invalid_fmt_Id");
		}
		
		Object result = ((Formatter)resultFmt).format(dataMap, dataMap);
		if (resultName != null) {
			context.setData(resultName, result);
		} else {
			context.setVariable(result);
		}
	}
	

	public void setFactoryId(String factoryId) {
		this.factoryId = factoryId;
	}

	public void setFmtId(String fmtId) {
		this.fmtId = fmtId;
	}

	public void setResultName(String resultName) {
		this.resultName = resultName;
	}
}
