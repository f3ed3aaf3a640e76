package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;

/**
 * 发送主机消息前的拦截器.
 * 
 */
public interface BeforeSubmitToHostInterceptor {
	/**
	 * @param context 上下文信息
	 * @param data 将要被发送给主机信息
	 */
	public void handle(Context context,Object data);
}
