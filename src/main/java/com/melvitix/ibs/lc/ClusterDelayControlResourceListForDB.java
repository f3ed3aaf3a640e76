/*
 * Stores delay-control entries as database rows through LCDBHelper instead of in memory. Each row
 * is tagged with this node's host-and-time id so several nodes can share one table. get rebuilds
 * an item from the active failure row for a key and add writes or increments that row, while find
 * and remove do not touch the database.
 */
package com.melvitix.ibs.lc;

import com.melvitix.pe.accesscontrol.DelayControlItem;
import com.melvitix.pe.accesscontrol.DelayControlResourceList;
import com.melvitix.pe.accesscontrol.ResourceItem;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItemImpl;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 基于数据库的延时控制资源列表
 */
public class ClusterDelayControlResourceListForDB
		extends DelayControlResourceList {
	// logger
	protected Log log = LogFactory.getLog(this.getClass());

	// local server id
	private String instanceId = "blacklist";

	// id
	private String id;

	// local db access helper
	private LCDBHelper lcdbHelper;

	public ClusterDelayControlResourceListForDB() {
		try {
			instanceId = InetAddress.getLocalHost().getHostAddress() + ":"
					+ System.currentTimeMillis();
		} catch (UnknownHostException e) {
			instanceId = "127.0.0.1" + ":" + System.currentTimeMillis();
		}
	}

	/**
	 * 
	 * @return 事件ID
	 */
	public Object getId() {
		return id;
	}

	/**
	 * @param id
	 */
	public void setEventId(String id) {
		this.id = id;
	}

	public void setLCDBHelper(LCDBHelper lcdbHelper) {
		this.lcdbHelper = lcdbHelper;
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
		LCRecord r = lcdbHelper.getFailureResourceItem(uniqueId);
		if (r != null) {
			// Only the counter and access time are copied from the row. Each call returns a new
			// object, which carries no key or server id.
			DelayControlItem item = new UserRegistryItemImpl();
			item.setCounter(r.getCounter());
			item.setAccessDate(r.getAccessDate().getTime());
			return item;
		}
		return null;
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
		// Always an empty map, so callers iterating over find results see no entries.
		return new HashMap();
	}

	/**
	 * 加入新的资源项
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
		// The item argument is not stored; only the key and this node's id go into the row, and
		// the helper fills in counter, state and type.
		LCRecord r = new LCRecord();
		r.setUniqueId(uniqueId);
		r.setServerId(instanceId);
		lcdbHelper.addFailureResourceItem(r);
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
		// Only logs, and returns true in every case.
		return true;
	}
}
