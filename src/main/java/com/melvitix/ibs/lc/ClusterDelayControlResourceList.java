/*
 * Keeps a delay-control resource list in step across cluster nodes by pairing each local change
 * with an event posted through an EventAgent. add and remove change the inherited list and then
 * post events 10003 and 10004. addFromRemote and removeFromRemote apply changes from peers without
 * posting, so incoming events are not echoed back. refresh posts 10013 with this node's id; a peer
 * handling it calls requestSyncFromRemote, which posts its local items as 10014 replies that the
 * requester takes in through responseSyncFromRemote. afterPropertiesSet must run after the
 * dispatcher and event id are set, and before any posting method.
 */
package com.melvitix.ibs.lc;

import com.melvitix.pe.accesscontrol.DelayControlResourceList;
import com.melvitix.pe.accesscontrol.ResourceItem;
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
 * 集群版本的延时控制资源列表
 */
public class ClusterDelayControlResourceList
		extends DelayControlResourceList implements InitializingBean {
	// local logger
	private Log logger = LogFactory.getLog(this.getClass());

	// event resource agent
	private EventAgent eventAgent;

	// server instance id
	private String instanceId;

	// default event id is blacklist
	private String id = "blacklist";

	// event dispatcher
	private EventDispatcher dispatcher;

	/**
	 * The id comes from LCUtils.getInstanceId and is compared with ids carried in sync events, so
	 * it must stay fixed once events flow.
	 */
	public ClusterDelayControlResourceList() {
		instanceId = LCUtils.getInstanceId();
	}

	/**
	 * 
	 * @return 事件ID
	 */
	public Object getId() {
		return id;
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
		// Throws NullPointerException if afterPropertiesSet has not yet created the agent.
		eventAgent.post(10013, instanceId);
	}

	/**
	 * 集群刷新事件时,同步远程列表
	 * 
	 * @param instanceId
	 */
	public void requestSyncFromRemote(String instanceId) {

		// 排除同步死循环
		if (this.instanceId.equals(instanceId)) {
			// A request carrying this node's own id came back from its own refresh, and answering
			// it would only send this node's items to itself.
			if (logger.isInfoEnabled()) {
				logger.info("ignore RequestSyncFromRemote circle:"
						+ this.instanceId);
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
				// Items copied here from another node are never forwarded. Those recorded under
				// the requesting node's id are removed through super.remove, so no removal event
				// is posted.
				if (!item.isLocalUser()) {
					if (instanceId.equals(item.getInstanceId())) {
						// 清除远程注册用户
						super.remove(uniqueId);
					}
					continue;
				}
			}
			// Local user items, and any item that is not a UserRegistryItem, are posted with both
			// ids so that only the requesting node stores them.
			Map data = new HashMap();
			data.put("UniqueId", uniqueId);
			data.put("ResourceItem", obj);
			data.put("RequestInstanceId", instanceId);
			data.put("ResponseInstanceId", this.instanceId);
			eventAgent.post(10014, data);
			count++;
		}
		if (logger.isInfoEnabled()) {
			logger.info("Sync items count:" + count + " [from " + instanceId
					+ " to " + this.instanceId + "]");
		}
	}

	/**
	 * 集群远程同步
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
		// 排除响应死循环,如果当前列表已存在指定Key的值则不添加
		if (requestInstanceId.equals(instanceId) && get(uniqueId) == null) {
			// Reached only when the reply is addressed to this node and the key is absent, so an
			// existing entry is never overwritten. The copy is marked non-local and stored through
			// super.add, which posts nothing.
			if (item instanceof UserRegistryItem) {
				((UserRegistryItem) item).setLocalUser(false);
			}
			super.add(uniqueId, item);
		}
	}

	/**
	 * 加入资源项并通知集群
	 * 
	 * @param uniqueId
	 * @param item
	 */
	public void add(String uniqueId, ResourceItem item) {
		// Local users are stamped with this node's id before storing. Items already marked
		// non-local keep the id of the node that created them, so the same user can be registered
		// from several nodes.
		if (item instanceof UserRegistryItem) {
			UserRegistryItem u = (UserRegistryItem) item;
			// 集群同一个用户可以在不同机器上登录
			if (u.isLocalUser()) {
				u.setInstanceId(instanceId);
			}
		}
		super.add(uniqueId, item);
		// Posted only after the local store returns; if super.add throws, peers are not told.
		Map data = new HashMap();
		data.put("UniqueId", uniqueId);
		data.put("ResourceItem", item);
		eventAgent.post(10003, data);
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
		// Uses super.add so the change is not posted back to the cluster.
		super.add(uniqueId, item);
	}

	/**
	 * 远程删除事件
	 * 
	 * @param uniqueId
	 */
	public void removeFromRemote(String uniqueId) {
		super.remove(uniqueId);
	}

	/**
	 * 删除指定的可用信息
	 */
	public boolean remove(String uniqueId) {
		boolean result = super.remove(uniqueId);
		// The event is posted even when nothing was removed locally, so peers still drop the key.
		eventAgent.post(10004, uniqueId);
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
		// getId is read once here, so a later setEventId does not change the agent's id.
		eventAgent = new EventAgent(dispatcher, this, this.getId());
	}

	public String getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

}
