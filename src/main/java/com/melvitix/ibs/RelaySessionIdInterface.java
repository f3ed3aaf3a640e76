package com.melvitix.ibs;

/**
 * Carrier for the relay system's session id together with the instance id that identifies it.
 */
public interface RelaySessionIdInterface {
	/**
	 * 获得中间业务系统的sessionId. 用来与ca或其他应用交互的sessionId
	 * @return
	 */
	String getRelaySessionId();
	/**
	 * 设置中间业务系统的sessionId. 用来与ca或其他应用交互的sessionId
	 * @param sessionId
	 */
	void setRelaySessionId(String sessionId);
	/**
	 * 获得中间业务系统登录的实例id,用来唯一标识中间业务系统的sessionId.
	 * @return
	 */
	String getRelayInstanceId();
	/**
	 * 设置中间业务系统登录的时的实例id,用来唯一标识中间业务系统的sessionId.
	 * @param instanceId
	 */
	void setRelayInstanceId(String instanceId);
}
