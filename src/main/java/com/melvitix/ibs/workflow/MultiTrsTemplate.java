/*
 * Runs sub-transactions listed in the current transaction's setting map under keys starting with
 * "Trs", optionally inside one Spring transaction. runInner walks the setting entries in the map's
 * iteration order, splits each value into an OGNL condition and a "true:false" pair of bean names,
 * and evaluates the condition against the context's data map. execSubTransaction temporarily
 * switches the shared Context to the chosen sub-transaction's id and config, then restores the
 * parent's. Before the loop it can register the running transaction id in a role pool under the
 * setting's ProductId.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.pe.accesscontrol.rc.support.RolePool;
import com.melvitix.pe.accesscontrol.rc.support.TransactionRole;
import com.melvitix.pe.chain.Chain;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.Role;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.core.TransactionConfigAware;
import com.melvitix.pe.template.AbstractTemplate;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.ValidationRuntimeException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * 多个交易的串行执行<br>
 * <p>
 * 依次读取交易配置setting中以Trs开头的条目，根据表达式判断来调用子交易，例如：
 * 
 * <pre>
 * &lt;entry key=&quot;Trs3&quot; value=&quot;#request.AmountFlag eq '1'?Trs3TransactionXXX&quot; /&gt;
 * </pre>
 * 
 * 条目的值理解为 “表达式?真交易:假交易”，表达式为真时执行真交易，否则执行假交易（假交易可省略）。<br>
 * 交易名以$开头时调用该交易模板的execute方法，否则执行该交易模板的chain。
 * <p>
 * <h5>限制</h5> <code>setSetting</code>方法不可调用。
 */
public class MultiTrsTemplate extends AbstractTemplate implements ApplicationContextAware {

	/**
	 * When true, execute runs runInner inside the transaction template, so every sub-transaction
	 * of one call shares one Spring transaction.
	 */
	private boolean transactionEnabled = false;

	/**
	 * Bean name of the RolePool fetched from the application context, used only when
	 * autoProductRegister is true.
	 */
	private String rolePoolId = "rolePool";

	/**
	 * Static, so one evaluator is shared by all instances; it evaluates each Trs condition.
	 */
	private static Expr expr = new OgnlExpr();

	private ApplicationContext applicationContext;

	/**
	 * When true, runInner adds the current transaction id to the role group named by the setting's
	 * ProductId before running anything.
	 */
	private boolean autoProductRegister;

	/**
	 * 调度入口，执行交易配置setting中定义的子交易
	 */
	public void execute(final Context context) throws PeException {
		if (transactionEnabled) {
			// The callback cannot throw the checked PeException, so it is rethrown as its runtime
			// form with the same message key, cause and args, and ValidationException keeps a
			// validation-specific type.
			getTransactionTemplate().execute(new TransactionCallback() {

				public Object doInTransaction(TransactionStatus status) {
					try {
						runInner(context);
					} catch (PeException e) {
						if (e instanceof ValidationException) {
							throw new ValidationRuntimeException(e.getMessageKey(), e.getCause(), e.getArgs());
						} else {
							throw new PeRuntimeException(e.getMessageKey(), e.getCause(), e.getArgs());
						}
					}
					return null;
				}
			});
		} else {
			runInner(context);
		}
	}

	/**
	 * 不支持，调用即抛出异常
	 */
	public void setSetting(Map setting) {
		// Settings are read from the Context's TransactionConfig on every run, so this template
		// takes none of its own.
		throw new PeRuntimeException("unsupported_method");
	}

	public void runInner(Context context) throws PeException {
		TransactionConfig config = context.getTransactionConfig();
		Map setting = config.getSetting();
		if (autoProductRegister) {
			// The cast assumes the bean under rolePoolId is a RolePool.
			RolePool rolePool = (RolePool) applicationContext.getBean(this.rolePoolId);
			if (rolePool != null) {
				String productId = (String) setting.get("ProductId");
				if (productId != null) {
					TransactionRole transactionRole = new TransactionRole();
					transactionRole.setName(context.getTransactionId());
					Role role = rolePool.getRole(productId);
					// Adds the role only when the product has no role yet or its role does not
					// already imply this transaction, so repeated runs add no duplicate.
					if (role == null || !role.implies(transactionRole)) {
						rolePool.addRole2RoleGroup(productId, transactionRole);
					}
				}
			}
		}
		Map dataMap = context.getDataMap();
		Set set = setting.entrySet();
		Iterator it = set.iterator();
		while (it.hasNext()) {
			Entry entry = (Entry) it.next();
			String key = (String) entry.getKey();
			// 以Trs开头的配置项为子交易定义
			if (key.startsWith("Trs")) {
				String trsDef = (String) entry.getValue();
				// Splitting at the last '?' leaves any earlier '?' in the condition. Example:
				// "#request.AmountFlag eq '1'?TrsA:TrsB" gives condition "#request.AmountFlag eq
				// '1'" and trsDefs ["TrsA", "TrsB"].
				int pos = trsDef.lastIndexOf('?');
				String resCond = trsDef.substring(0, pos);
				trsDef = trsDef.substring(pos + 1);
				String[] trsDefs = trsDef.split(":");

				// The data map is the OGNL root; the result is cast to Boolean.
				Boolean condRet = (Boolean) expr.getValue(resCond, dataMap, context);
				if (condRet.booleanValue()) {
					// A leading '$' is stripped and the sub-template's execute runs; otherwise
					// only its chain runs.
					if (trsDefs[0].charAt(0) == '$') {
						execSubTransaction(context, trsDefs[0].substring(1), false);
					} else {
						execSubTransaction(context, trsDefs[0], true);
					}
				} else {
					// With no false branch, a false condition skips this entry.
					if (trsDefs.length >= 2) {
						if (trsDefs[1].charAt(0) == '$') {
							execSubTransaction(context, trsDefs[1].substring(1), false);
						} else {
							execSubTransaction(context, trsDefs[1], true);
						}
					}
				}
			}
		}
	}

	private void execSubTransaction(Context context, String subTransactionId, boolean chainEnabled) throws PeException {
		if (context instanceof TransactionConfigAware) {
			String parentTrsId = context.getTransactionId();
			TransactionConfig parentTC = context.getTransactionConfig();
			try {
				// The sub-transaction id must be the bean name of a TransactionConfig.
				TransactionConfig tc = (TransactionConfig) applicationContext.getBean(subTransactionId);
				context.setTransactionId(subTransactionId);
				((TransactionConfigAware) context).setTransactionConfig(tc);
				if (chainEnabled) {
					Chain chain = tc.getTemplate().getChain();
					chain.execute(context, null);
				} else {
					// getTransactionConfig now returns tc, set just above, so this is the
					// sub-transaction's template.
					context.getTransactionConfig().getTemplate().execute(context);
				}
			} finally {
				// Restored in finally, even on failure, so later entries and the caller see the
				// parent's id and config again.
				context.setTransactionId(parentTrsId);
				((TransactionConfigAware) context).setTransactionConfig(parentTC);
			}
		} else {
			// Switching configs needs the setter of TransactionConfigAware, so other Context types
			// are refused.
			throw new PeRuntimeException("pe.ibs.context_should_impl_transactionconfigaware");
		}
	}

	/**
	 * 设置是否在Spring事务中执行子交易
	 */
	public void setTransactionEnabled(boolean transactionEnabled) {
		this.transactionEnabled = transactionEnabled;
	}

	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setAutoProductRegister(boolean autoProductRegister) {
		this.autoProductRegister = autoProductRegister;
	}

	public void setRolePoolId(String rolePoolId) {
		this.rolePoolId = rolePoolId;
	}
}
