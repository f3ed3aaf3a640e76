/*
 * Supplies the server instance id that the cluster classes compare to tell their own events from
 * those of other nodes.
 */
package com.melvitix.ibs.lc;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 工具类
 */

public class LCUtils {

	private LCUtils() {
		;
	}

	/**
	 * 当前实例的服务器启动标识,请增加JVM启动参数
	 * com.melvitix.pe.server.instanceid=SERVER_01(集群中请使用不同的实例ID)
	 */
	public static final String PROPERTY_INSTANCE_ID = "com.melvitix.pe.server.instanceid";

	/**
	 * 得到当前服务器实例的标识,如果没有设置,
	 * 则使用当前服务器的IP地址+System.currentTimeMillis()
	 * 
	 * @return 服务器实例的标识
	 */
	public static final String getInstanceId() {
		String instanceId = System.getProperty(PROPERTY_INSTANCE_ID);
		if (instanceId == null) {
			try {
				instanceId = InetAddress.getLocalHost().getHostAddress()
						+ System.currentTimeMillis();
			} catch (UnknownHostException e) {
				instanceId = "127.0.0.1" + System.currentTimeMillis();
			}
		}
		return instanceId;
	}
}
