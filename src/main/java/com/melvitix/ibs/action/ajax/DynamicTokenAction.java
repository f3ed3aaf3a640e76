/*
 * Asks the injected TokenManager to create a token on each execution and writes that token's
 * unique id as the response. As a PageLoader, init runs the same execute path, so loading a page
 * also creates a token and stores its id in Content.
 */
package com.melvitix.ibs.action.ajax;

import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.action.PageLoader;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * 动态Token生成器。
 */
public class DynamicTokenAction extends AbstractDynamicMessageAction implements PageLoader{
	
	private TokenManager tokenManager;
	
	public void setTokenManager(TokenManager tokenManager) {
		this.tokenManager = tokenManager;
	}

	protected Object getData(Context context) {
		return tokenManager.createToken(context).getUniqueId();
	}

	/*
	 * 此方法是实现PageLoader的接口
	 */
	public void init(Context context) throws PeException {
		super.execute(context);
	}

}
