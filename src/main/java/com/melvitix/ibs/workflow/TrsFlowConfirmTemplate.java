/*
 * Prepares a two-step confirmation: it checks and prepares the action, writes signature and
 * dynamicPassword flags into the context data, and hands the data map to the transaction-flow
 * context, starting a flow if none exists. When a dynamic password is needed it also creates a
 * token and sends a notification.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.common.security.DynamicPasswordEnabled;
import com.melvitix.pe.common.security.SignatureEnabled;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.trsflow.TrsFlowContext;

import java.util.Map;

/**
 * <p>
 * ibs交易二次确认模板，确认数据保存在交易流上下文中
 * </p>
 * <p>
 * <b>注意：</b>不支持回退功能
 */

public class TrsFlowConfirmTemplate extends AbstractTrsWorkflow {

	/**
	 * Used only when a dynamic password is required.
	 */
	private TokenManager tokenManager;

	/**
	 * 准备确认数据，按配置设置签名及动态密码标志，需要动态密码时生成令牌。
	 */
	@Override
    public void execute(Context context) throws PeException {
		// -------------------- 检查action --------------------//
		Action action = getAction("action", context);

		if (action instanceof PlaceholderAction) {
			throw new PeException("system.placeholders_error", new Object[]{this.getClass().getName(),
					context.getTransactionId()});
		}

		// -------------------- prepare步骤 --------------------//
		if (action instanceof Preparable) {
			((Preparable) action).prepare(context);
		}

		// The flags are set before the data map is handed to the flow context, so the stored map
		// carries them.
		context.setData("signature", isSignatureEnabled(context));
		// Defaults to false; switched to true below only when a dynamic password is needed.
		context.setData("dynamicPassword", Boolean.FALSE);

		TrsFlowContext trsContext = context.getTrsFlowContext();
		// An existing flow is reused; otherwise a new one is begun.
		if (trsContext == null) {
			trsContext = context.beginTrsFlow();
		}

		if (isDynamicPasswordEnabled(context)) {
			context.setData("dynamicPassword", Boolean.TRUE);
			Map map = context.getDataMap();
			trsContext.setDataMap(map);
			// The token is created after the data map is stored in the flow context.
			tokenManager.createToken(context);

			// notification is inherited and may be unset, in which case none is sent.
			if (notification != null) {
				notification.notify(context);
			}
			return;
		} else {
			Map map = context.getDataMap();
			trsContext.setDataMap(map);
		}

	}

	/**
	 * A user implementing SignatureEnabled who has it off wins over any setting. Otherwise the
	 * "signature" setting is parsed with Boolean.valueOf: "TRUE" gives true, "yes" gives false,
	 * and a missing map or key gives false.
	 */
	protected boolean isSignatureEnabled(Context context) {
		User user = context.getUser();
		if (user instanceof SignatureEnabled && !((SignatureEnabled) user).isSignatureEnabled()) {
			return false;
		}

		Map tranSetting = context.getTransactionConfig().getSetting();
		if (tranSetting == null) {
			return false;
		}

		String signatureStr = (String) tranSetting.get("signature");
		if (signatureStr == null) {
			return false;
		}

		return Boolean.valueOf(signatureStr).booleanValue();
	}

	/**
	 * Same rules as the signature check, for DynamicPasswordEnabled users and the
	 * "dynamicPassword" setting.
	 */
	protected boolean isDynamicPasswordEnabled(Context context) {
		User user = context.getUser();
		if (user instanceof DynamicPasswordEnabled && !((DynamicPasswordEnabled) user).isDynamicPasswordEnabled()) {
			return false;
		}

		Map tranSetting = context.getTransactionConfig().getSetting();
		if (tranSetting == null) {
			return false;
		}

		String dynamicPasswordStr = (String) tranSetting.get("dynamicPassword");
		if (dynamicPasswordStr == null) {
			return false;
		}

		return Boolean.valueOf(dynamicPasswordStr).booleanValue();
	}

	public void setTokenManager(TokenManager manager) {
		this.tokenManager = manager;
	}
}
