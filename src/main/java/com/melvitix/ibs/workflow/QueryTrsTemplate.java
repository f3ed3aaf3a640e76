/*
 * Runs one configured business action between optional pre and post actions, all looked up by name
 * through getAction. Success writes the OK journal status; failures go to resolveRejectCode and
 * are rethrown.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

/**
 * <p>
 * ibs不可回退不提交交易模板，实现功能:
 * </p>
 * <li>前置action:action调度前的准备工作</li> <li>后置action：action调度完成后的善后处理</li>
 * <li>action:业务交易 </li>
 * <p>
 * <code>QueryTrsWorkflow.xml</code>片断：
 * 
 * <pre>
 *                     &lt;property name="action"&gt;
 *                                     &lt;bean class="com.melvitix.pe.action.Actions"&gt;
 *                                             &lt;property name="actionAry"&gt;
 *                                             &lt;list&gt;
 *                                             &lt;bean class="com.melvitix.pe.action.MockTypeDetectAction"/&gt;
 *                                             &lt;bean class="com.melvitix.pe.action.MockAction"/&gt;
 *                                             &lt;bean class="com.melvitix.pe.action.Peeds9033Action" /&gt;
 *                                             &lt;/list&gt;
 *                                             &lt;/property&gt;
 *                                     &lt;/bean&gt;
 *                     &lt;/property&gt;
 * </pre>
 */
public class QueryTrsTemplate extends AbstractTrsWorkflow {

	/**
	 * 交易调度入口
	 */
	public void execute(Context context) throws PeException {
		// -------------------- 准备步骤 --------------------//
		Action preAction = getAction("preAction", context);
		Action aftAction = getAction("aftAction", context);
		Action action = getAction("action", context);

		// -------------------- 参数检查步骤 --------------------//
		if (action instanceof PlaceholderAction) {
			// A PlaceholderAction means no real action is configured, so the transaction stops
			// before any action runs.
			throw new PeException("system.placeholders_error", new Object[]{this.getClass().getName(),
					context.getTransactionId()});
		} else if (!(action instanceof Executable)) {
			// The action is run through Executable, so any other type is refused here.
			throw new PeException("system.placeholders_error", new Object[]{this.getClass().getName(),
					context.getTransactionId(), action.getClass().getName()});
		}

		// -------------------- 前置处理步骤 --------------------//
		if (preAction != null) {
			((Executable) preAction).execute(context);
		}
		// The pre action runs outside this try, so if it fails neither resolveRejectCode nor the
		// after action runs.
		try {
			((Executable) action).execute(context); // 执行交易组件

			// Written only when the action returns normally.
			context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
		} catch (Exception e) {
			resolveRejectCode(e, context);
			// 如果是业务错误则直接扔出
			if (e instanceof PeException) {
				// Business errors propagate unchanged; any other exception is wrapped under the
				// uncertain-state key with the original as cause.
				throw (PeException) e;
			} else if (e instanceof PeRuntimeException) {
				throw (PeRuntimeException) e;
			} else {
				throw new PeException("ibserror.uncertain_trs_state", e);
			}
		} finally {
			// Runs after both success and failure; if it throws, its exception replaces the one in
			// flight.
			if (aftAction != null) {
				((Executable) aftAction).execute(context);
			}
		}
	}

}
