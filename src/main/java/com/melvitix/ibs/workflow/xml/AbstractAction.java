/*
 * Runs a predefined action that is found by its configured name at execution time and passed to a
 * subclass, which casts it and calls one method on it through internal. lookup first searches the
 * actions of the context's transaction config, then falls back to the actions of the template held
 * in XmlWorkflow.currentXmlWorkFlow.
 */
package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.template.Template;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * Description:如果action是预定义的
 * </P>
 */
public abstract class AbstractAction implements Executable {
	// --------------------------------------------------------
	// public method

	/**
	 * 执行指定的动作
	 */
	public void execute(Context ctx) throws PeException {
		Action action = lookup(name, ctx);
		internal(action, ctx);
	}

	/**
	 * Package-private, so only classes in this package can implement it; action is null when
	 * neither source knows the name.
	 */
	abstract void internal(Action action, Context ctx) throws PeException;

	/**
	 * @param name
	 *            The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}

	private Action lookup(String name, Context ctx) {
		TransactionConfig config = ctx.getTransactionConfig();
		Map actions = null;
		if (config != null) {
			actions = config.getActions();
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("actions in TransactionConfig: ").append(
							actions).toString());
		}
		// The template is searched both when there are no config actions and, below, when the
		// config lacks this name; a name the template also lacks yields null.
		if (actions == null) {
			Template tpl = (Template) XmlWorkflow.currentXmlWorkFlow.get();
			actions = tpl.getActions();
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("actions in Template: ").append(actions)
								.toString());
			}
			return (Action) actions.get(name);
		} else {
			Action action = (Action) actions.get(name);
			if (action == null) {
				Template tpl = (Template) XmlWorkflow.currentXmlWorkFlow.get();
				actions = tpl.getActions();
				if (log.isDebugEnabled()) {
					log.debug(new StringBuffer("actions in Template: ").append(
									actions).toString());
				}
				return (Action) actions.get(name);
			} else {
				return action;
			}
		}
	}

	// --------------------------------------------------------
	// property injection
	private String name;

	protected Log log = LogFactory.getLog(this.getClass());
}
