/*
 * Renders a newly created token's unique id into image bytes for a dynamic message reply. getData
 * asks the token manager for a token, draws its id into an in-memory buffer and returns the bytes,
 * or null if drawing fails.
 */
package com.melvitix.ibs.util;

import com.melvitix.ibs.action.ajax.AbstractDynamicMessageAction;
import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.core.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageTokenGenAction
	extends AbstractDynamicMessageAction {

	private TokenManager tokenManager;
	private Object captchaService;
	
	protected Object getData(Context context) {
		Token token = tokenManager.createToken(context);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Without a configured captcha service, the built-in generator draws the picture.
			if (captchaService == null) {
				TokenImgGenerator.createPic(bos, token.getUniqueId());
			}
			else {
				TokenImgGenerator.invokeCaptchaService(captchaService, token.getUniqueId(), bos);
			}
			return bos.toByteArray();
		}
		catch (IOException ex) {
			// No picture: the default message, never the id as text.
			return null;
		}
	}

	public void setTokenManager(TokenManager tokenManager) {
		this.tokenManager = tokenManager;
	}

	public void setCaptchaService(Object captchaService) {
		this.captchaService = captchaService;
	}

}
