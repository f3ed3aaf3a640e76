/*
 * Online-user registry that keeps users in the inherited in-memory registry and also records each
 * login and logout as a database row through LCDBHelper, tagged with this node's host-and-time id.
 * add updates memory, writes the row, then posts event 10001 through the EventAgent. remove
 * updates memory and marks the row inactive for this node. A remote add evicts the local entry
 * with the same key instead of storing a copy.
 */
package com.melvitix.ibs.lc;

import com.melvitix.pe.accesscontrol.ResourceItem;
import com.melvitix.pe.accesscontrol.lc.OnlineUserRegistry;
import com.melvitix.pe.service.event.EventDispatcher;
import com.melvitix.pe.service.event.support.EventAgent;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.InitializingBean;

/**
 * 基于数据库的在线用户信息注册表
 */
public class ClusterOnlineUserRegistryForDB extends OnlineUserRegistry
		implements InitializingBean {

	// local logger
	protected Log log = LogFactory.getLog(this.getClass());

	// event resource agent
	private EventAgent eventAgent;

	// server instance id
	private String instanceId = "onlineuser";

	// id
	private String id;

	// event dispatcher
	private EventDispatcher dispatcher;

	// db operation helper
	private LCDBHelper lcdbHelper;

	public ClusterOnlineUserRegistryForDB() {
		try {
			this.instanceId = InetAddress.getLocalHost().getHostAddress() + ":"
					+ System.currentTimeMillis();
		} catch (UnknownHostException e) {
			this.instanceId = "127.0.0.1" + ":" + System.currentTimeMillis();
		}
	}

	/**
	 * 
	 * @return 事件ID
	 */
	public Object getId() {
		return this.id;
	}

	/**
	 * @param id
	 */
	public void setEventId(String id) {
		this.id = id;
	}

	/**
	 * 通过ResourceEventDispatcher统一管理
	 * 
	 * @param dispatcher
	 */
	public void setEventDispatcher(EventDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public void setLCDBHelper(LCDBHelper lcdbHelper) {
		this.lcdbHelper = lcdbHelper;
	}

	/**
	 * 把待验证的用户名和对应的资源项放入Registry中
	 * 
	 * @param uniqueId
	 *            String
	 * @param item
	 *            ResourceItem
	 */
	public void add(String uniqueId, ResourceItem item) {
		if (log.isDebugEnabled()) {
			log.debug("add: " + uniqueId);
		}
		// Memory is updated first, then the database, then peers are notified; a database failure
		// stops the event from being posted.
		super.add(uniqueId, item);
		LCRecord r = new LCRecord();
		r.setUniqueId(uniqueId);
		r.setServerId(this.instanceId);
		// The helper keeps any access time already set, otherwise uses the current time, and sets
		// counter 0, state "1" and type "S".
		lcdbHelper.addSuccessResourceItem(r);
		Map data = new HashMap();
		data.put("UniqueId", uniqueId);
		data.put("ResourceItem", item);
		eventAgent.post(10001, data);
	}

	/**
	 * 删除指定的可用信息
	 * 
	 * @param uniqueId
	 *            String
	 * @return boolean
	 */
	public boolean remove(String uniqueId) {
		if (log.isDebugEnabled()) {
			log.debug("remove: " + uniqueId);
		}
		super.remove(uniqueId);
		// The row is written with state "0" and this node's id rather than deleted, and the method
		// returns true whether or not the key was present.
		lcdbHelper.removeSuccessResourceItem(uniqueId, this.instanceId);
		return true;
	}

	/**
	 * 通过uniqueId得到资源项
	 * 
	 * @param uniqueId
	 *            String
	 * @return ResourceItem
	 */
	public ResourceItem get(String uniqueId) {
		if (log.isDebugEnabled()) {
			log.debug("get: " + uniqueId);
		}
		// Reads only the in-memory registry, not the database.
		return super.get(uniqueId);
	}

	/**
	 * 按照正则表达式来查找可用信息
	 * 
	 * @param patternString
	 *            String
	 * @return Map
	 */
	public Map find(String patternString) {
		if (log.isDebugEnabled()) {
			log.debug("find: " + patternString);
		}
		return super.find(patternString);
	}

	/**
	 * 远程事件添加,移除本地的同名项
	 * 
	 * @param uniqueId
	 * @param item
	 */
	public void addFromRemote(String uniqueId, ResourceItem item) {
		if (log.isDebugEnabled()) {
			log.debug("addFromRemote: " + uniqueId);
		}
		// When another node reports a key, this node drops its own entry for it; nothing is stored
		// and no event is posted.
		super.remove(uniqueId);
	}

	@Override
	public void afterPropertiesSet() throws Exception {
		// getId returns whatever setEventId stored; the field has no default here, so it is null
		// unless set.
		this.eventAgent = new EventAgent(this.dispatcher, this, this.getId());
	}
}
