/*
 * Contract for reading page parameters from a Context into a Map, failing with
 * ValidationException.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

/**
 * ibs专用解析接口, 将页面中的参数的值解析成一个Map并返回。
 */

public interface ParametersResolver {

	Map getParameters(Context context) throws ValidationException;
}
