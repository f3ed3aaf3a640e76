/*
 * Runs every action named in a map's keys, in the map's iteration order, between optional pre and
 * post actions set by setters. The map comes from getActions() or, if that is null, from the
 * transaction config. Each name is resolved with getAction and run through doInternal; success
 * writes the OK journal status.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * ibs顺序型交易模板
 * </p>
 * <li>前置action:action调度前的准备工作</li> <li>后置action：action调度完成后的善后处理</li> <li>序列action：依次执行配置的各个action</li>
 */

public class SequenceTrsTemplate extends AbstractTrsWorkflow {

	/**
	 * Injected directly, unlike the named actions, which are resolved per call.
	 */
	private Action preAction;

	private Action aftAction;

	public void setPreAction(Action action) {
		this.preAction = action;
	}

	public void setAftAction(Action action) {
		this.aftAction = action;
	}

	/**
	 * <p>
	 * 交易调度入口
	 */
	public void execute(Context context) throws PeException {
		Map actions;
		if (getActions() == null) {
			actions = context.getTransactionConfig().getActions();
			if (actions == null) {
				// With no actions anywhere, nothing runs, not even the pre action, and no journal
				// status is written.
				return;
			}
		} else {
			actions = getActions();
		}
		// -------------------- 前置处理步骤 --------------------//
		if (preAction != null) {
			((Executable) preAction).execute(context);
		}
		try {

			Set actionSet = actions.keySet();
			Iterator actionIt = actionSet.iterator();
			String actionName;
			Action action;
			while (actionIt.hasNext()) {
				actionName = (String) actionIt.next();
				// Only the map's keys are used here; each is resolved again through getAction.
				action = getAction(actionName, context);
				// A placeholder stops the loop, but earlier actions have already run.
				if (action instanceof PlaceholderAction) {
					throw new PeException("system.placeholders_error", new Object[]{this.getClass().getName(),
							context.getTransactionId()});
				}
				doInternal(context, action);
			}

			// Written only after every action completes.
			context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
		} catch (Exception e) {
			// Same handling as the single-action template: business errors rethrown unchanged,
			// others wrapped as uncertain state.
			resolveRejectCode(e, context);
			// 如果是业务错误则直接扔出
			if (e instanceof PeException) {
				throw (PeException) e;
			} else if (e instanceof PeRuntimeException) {
				throw (PeRuntimeException) e;
			} else {
				throw new PeException("ibserror.uncertain_trs_state", e);
			}
		} finally {
			// Runs on success and failure; its own exception would replace the original one.
			if (aftAction != null) {
				((Executable) aftAction).execute(context);
			}
		}
	}

	/**
	 * Protected hook; a non-Executable action raises PeException, which the catch in execute then
	 * rethrows.
	 */
	protected void doInternal(Context context, Action action) throws PeException {
		if (action instanceof Executable) {
			((Executable) action).execute(context); 
		} else {
			throw new PeException("system.executable_mismatch", new Object[]{action.getClass().getName(),
					context.getTransactionId()});
		}
	}
	
}
