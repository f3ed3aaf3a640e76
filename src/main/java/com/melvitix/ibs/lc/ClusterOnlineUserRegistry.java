/*
 * Online-user registry that mirrors its changes to other cluster nodes through events posted by an
 * EventAgent. It uses event 10001 for add, 10002 for remove, 10011 for refresh and 10012 for sync
 * replies. Local add and remove post after changing the inherited registry, while addFromRemote
 * and removeFromRemote change only the registry, so incoming events are not echoed. On refresh,
 * peers answer through requestSyncFromRemote with their local users, and the requesting node keeps
 * those replies in responseSyncFromRemote.
 */
package com.melvitix.ibs.lc;

import com.melvitix.pe.accesscontrol.ResourceItem;
import com.melvitix.pe.accesscontrol.lc.OnlineUserRegistry;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItem;
import com.melvitix.pe.service.event.EventDispatcher;
import com.melvitix.pe.service.event.support.EventAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 集群版本的在线用户信息注册表
 */
public class ClusterOnlineUserRegistry extends OnlineUserRegistry
		implements InitializingBean {

	// local logger
	private Log logger = LogFactory.getLog(this.getClass());

	// event resource agent
	private EventAgent eventAgent;

	// server instance id
	private String instanceId;

	// default event id is onlineuser
	private String id = "onlineuser";

	// event dispatcher
	private EventDispatcher dispatcher;

	/**
	 * Each construction calls LCUtils.getInstanceId; without the system property, objects built in
	 * different milliseconds get different ids.
	 */
	public ClusterOnlineUserRegistry() {
		this.instanceId = LCUtils.getInstanceId();
	}

	/**
	 * 
	 * @return 事件ID
	 */
	public Object getId() {
		return this.id;
	}

	/**
	 * 通过ResourceEventDispatcher统一管理
	 * 
	 * @param dispatcher
	 */
	public void setEventDispatcher(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * 发出刷新事件
	 */
	public void refresh() {
		// The payload is only this node's id; peers use it both to address their replies and to
		// drop entries tied to it.
		this.eventAgent.post(10011, this.instanceId);
	}

	/** 集群刷新事件时,同步远程列表 */
	public void requestSyncFromRemote(String instanceId) {

		// 排除同步死循环
		if (this.instanceId.equals(instanceId)) {
			// Requests carrying this node's own id are ignored, so a node never syncs with itself.
			if (this.logger.isInfoEnabled()) {
				logger.info(
						"ignore RequestSyncFromRemote circle:" + this.instanceId);
			}
			return;
		}
		int count = 0;
		// 同步远程集群
		Map allMap = this.find(null);
		for (Iterator it = allMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			String uniqueId = (String) entry.getKey();
			Object obj = entry.getValue();
			if (obj instanceof UserRegistryItem) {
				UserRegistryItem item = (UserRegistryItem) obj;
				// Users this node learned from peers are not forwarded. Those registered under the
				// requesting node's id are removed locally without posting.
				if (!item.isLocalUser()) {
					if (instanceId.equals(item.getInstanceId())) {
						// 清除远程注册用户
						super.remove(uniqueId);
					}
					continue;
				}
			}
			// One event is posted per forwarded entry, and count records how many were posted for
			// the log line.
			Map data = new HashMap();
			data.put("UniqueId", uniqueId);
			data.put("ResourceItem", obj);
			data.put("RequestInstanceId", instanceId);
			data.put("ResponseInstanceId", this.instanceId);
			this.eventAgent.post(10012, data);
			count++;
		}
		if (this.logger.isInfoEnabled()) {
			logger.info("Sync items count:" + count + " [from " + instanceId
					+ " to " + this.instanceId + "]");
		}
	}

	/**
	 * 用户登录的集群远程同步
	 * 
	 * @param uniqueId
	 *            唯一识别码
	 * @param item
	 *            资源项
	 * @param requestInstanceId
	 *            请求实例标识
	 * @param responseInstanceId
	 *            相应实例标识
	 */
	public void responseSyncFromRemote(String uniqueId, ResourceItem item,
			String requestInstanceId, String responseInstanceId) {
		// 排除响应死循环
		if (requestInstanceId.equals(instanceId) && get(uniqueId) == null) {
			// Accepted only for replies to this node's own request, and only while the key is
			// still free, so a local login is never replaced by a remote copy.
			if (item instanceof UserRegistryItem) {
				((UserRegistryItem) item).setLocalUser(false);
			}
			super.add(uniqueId, item);
		}
	}

	/**
	 * 把待验证的用户名和对应的资源项放入Registry中
	 * 
	 * @param uniqueId
	 *            String
	 * @param item
	 *            ResourceItem
	 *
	 */
	public void add(String uniqueId, ResourceItem item) {
		if (item instanceof UserRegistryItem) {
			UserRegistryItem u = (UserRegistryItem) item;
			// 集群同一个用户可以在不同机器上登录
			if (u.isLocalUser()) {
				// Tagging a local user with this node's id lets later sync requests tell which
				// node owns the entry.
				u.setInstanceId(this.instanceId);
			}
		}
		super.add(uniqueId, item);
		Map data = new HashMap();
		data.put("UniqueId", uniqueId);
		data.put("ResourceItem", item);
		// Posted after the registry update and carries the same item object that was stored.
		eventAgent.post(10001, data);
	}

	/**
	 * 远程事件添加,不通知远程
	 * 
	 * @param uniqueId
	 * @param item
	 */
	public void addFromRemote(String uniqueId, ResourceItem item) {
		if (item instanceof UserRegistryItem) {
			UserRegistryItem u = (UserRegistryItem) item;
			// 集群同一个用户可以在不同机器上登录
			// 设置远程标识
			u.setLocalUser(false);
		}
		// Stored through super.add so the remote add is not broadcast again.
		super.add(uniqueId, item);
	}

	/**
	 * 远程删除事件
	 * 
	 * @param uniqueId
	 */
	public void removeFromRemote(String uniqueId) {
		// Removes without posting, unlike remove.
		super.remove(uniqueId);
	}

	/**
	 * 删除指定的可用信息
	 */
	public boolean remove(String uniqueId) {
		boolean result = super.remove(uniqueId);
		// Posted whether or not the key existed here.
		eventAgent.post(10002, uniqueId);
		return result;
	}

	/**
	 * @param id
	 */
	public void setEventId(String id) {
		this.id = id;
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// Needs the dispatcher and event id already set. Calling add, remove or refresh before
		// this runs fails with NullPointerException on eventAgent.
		this.eventAgent = new EventAgent(this.dispatcher, this, this.getId());
	}

	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * Changing the id after events start changes which sync requests this node treats as its own.
	 */
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}
}
