/*
 * Runs a named template of the current workflow as a step, fetching it from the workflow held in
 * XmlWorkflow.currentXmlWorkFlow on each execute and executing it on the same context.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.template.Template;

/**
 * <P>
 * Description: 从当前工作流中加载指定名称的模板并执行
 * </P>
 */
public class CallTemplate implements Executable {
	// --------------------------------------------------------
	// public method
	public void execute(Context ctx) throws PeException {
		Template template = loadTemplate(ctx);
		template.execute(ctx);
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
	private Template loadTemplate(Context ctx) throws PeException {
		XmlWorkflow workflow = (XmlWorkflow) XmlWorkflow.currentXmlWorkFlow.get();
		// The template is looked up again on every call rather than kept, so it follows whichever
		// workflow is current at that moment.
		return workflow.getTemplate(name);
	}

	// --------------------------------------------------------
	// property injection
	private String name;
}
