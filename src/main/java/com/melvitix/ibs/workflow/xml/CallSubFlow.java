/*
 * Runs another flow as a step: on each execute, the flow definition named by name is read as a
 * class-path resource, parsed with the current workflow's parser into an Executable, and executed
 * on the same context.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import java.io.InputStream;

/**
 * <P>
 * Description:总是每次都重新解析
 * </P>
 */
public class CallSubFlow implements Executable {
	// --------------------------------------------------------
	// public method
	public void execute(Context ctx) throws PeException {
		Executable action = loadFlow(ctx);
		action.execute(ctx);
	}

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	// --------------------------------------------------------
	// private method
	private Executable loadFlow(Context ctx) throws PeException {
		XmlWorkflow workflow = (XmlWorkflow) XmlWorkflow.currentXmlWorkFlow.get();
		// Resolved by Class.getResourceAsStream, so a name without a leading slash is relative to
		// this class's package.
		InputStream resource = this.getClass().getResourceAsStream(name);
		if (resource == null) {
			throw new PeRuntimeException(new StringBuffer(
					"invalid_flow_name_")
            .append(name).toString());
		}
		return (Executable) workflow.getParser().parse(resource, null);
	}

	// --------------------------------------------------------
	// property injection
	private String name;
}
