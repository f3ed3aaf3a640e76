/*
 * Declares one method that derives an action name from a Context and may reject invalid input.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationException;

/**
 * 授权人action解析器 逻辑action包括Accept,Reject,Entry
 * 
 */
public interface ActionResolver {

	/**
	 * Reports failure by throwing ValidationException instead of returning a value.
	 */
	public String getAction(Context context) throws ValidationException;
}
