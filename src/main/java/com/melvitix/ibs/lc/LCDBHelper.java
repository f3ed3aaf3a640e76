/*
 * Reads and writes lc records through iBATIS statements. Each record has a type of "S" for success
 * items or "F" for failure items, and a state that add methods set to "1" and remove methods set
 * to "0". Every write tries an update first and inserts only if no row changed, so callers need
 * not know whether a row exists. Reads load the record by unique id and return it only when its
 * state is "1" and its type is the one asked for.
 */
package com.melvitix.ibs.lc;

import com.melvitix.pe.config.support.SqlMapAware;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * 数据库操作助手
 */
public class LCDBHelper implements SqlMapAware {

	// ibatis 数据库访问接口
	private SqlMapClientOperations sqlMap;

	/**
	 * Must be set before any other method, since every query goes through this field.
	 */
	public void setSqlMap(SqlMapClientOperations sqlMap) {
		this.sqlMap = sqlMap;
	}

	/**
	 * 通过uniqueId得到成功资源项
	 * 
	 * @param uniqueId
	 */
	public LCRecord getSuccessResourceItem(String uniqueId) {
		LCRecord r = getResourceItem(uniqueId);
		// Returns null when no row exists, when its state is not "1", or when it is a failure row.
		if (r != null && "1".equals(r.getState()) && "S".equals(r.getType())) {
			return r;
		}
		return null;
	}

	/**
	 * 加入成功资源项
	 * 
	 * @param data
	 */
	public void addSuccessResourceItem(LCRecord data) {
		// An access date already set by the caller is kept; otherwise the current time is used.
		if (data.getAccessDate() == null) {
			data.setAccessDate(new Timestamp(System.currentTimeMillis()));
		}
		// Counter, state and type are always overwritten, so values set by the caller for them are
		// ignored.
		data.setCounter(0);
		data.setState("1");
		data.setType("S");
		setResourceItem(data);
	}

	/**
	 * 删除成功资源项
	 * 
	 * @param uniqueId
	 * @param serverId
	 */
	public void removeSuccessResourceItem(String uniqueId, String serverId) {
		// A fresh record is written instead of deleting the row, so the key stays stored with
		// state "0".
		LCRecord data = new LCRecord();
		data.setUniqueId(uniqueId);
		data.setAccessDate(new Timestamp(System.currentTimeMillis()));
		data.setCounter(0);
		data.setState("0");
		data.setType("S");
		data.setServerId(serverId);
		setResourceItem(data);
	}

	/**
	 * 通过uniqueId得到延时资源项
	 * 
	 * @param uniqueId
	 */
	public LCRecord getFailureResourceItem(String uniqueId) {
		LCRecord r = getResourceItem(uniqueId);
		if (r != null && "1".equals(r.getState()) && "F".equals(r.getType())) {
			return r;
		}
		return null;
	}

	/**
	 * 加入延时资源项
	 * 
	 * @param data
	 */
	public void addFailureResourceItem(LCRecord data) {
		if (data.getAccessDate() == null) {
			data.setAccessDate(new Timestamp(System.currentTimeMillis()));
		}
		// Counter 1 is the value a new row is inserted with; an existing row is changed through
		// lc.increaseLCRecord instead of the plain update.
		data.setCounter(1);
		data.setState("1");
		data.setType("F");
		increaseResourceItem(data);
	}

	/**
	 * 删除延时资源项
	 * 
	 * @param uniqueId
	 * @param serverId
	 */
	public void removeFailureResourceItem(String uniqueId, String serverId) {
		LCRecord data = new LCRecord();
		data.setUniqueId(uniqueId);
		data.setAccessDate(new Timestamp(System.currentTimeMillis()));
		data.setCounter(0);
		data.setState("0");
		data.setType("F");
		data.setServerId(serverId);
		setResourceItem(data);
	}

	/**
	 * 数据转换
	 * 
	 * @param data
	 */
	private Map toMap(LCRecord data) {
		if (data == null) {
			return null;
		}
		// The key names must match the parameter names used by the lc statements.
		Map map = new HashMap();
		map.put("uniqueId", data.getUniqueId());
		map.put("accessDate", data.getAccessDate());
		map.put("counter", data.getCounter());
		map.put("type", data.getType());
		map.put("state", data.getState());
		map.put("serverId", data.getServerId());
		return map;
	}

	/**
	 * 设置资源项<br>
	 * 如果更新LC数据库中没有数据则插入
	 * 
	 * @param data
	 */
	private void setResourceItem(LCRecord data) {
		Map map = toMap(data);
		// Example: the first write for "u1" updates 0 rows, so the same map is inserted. A later
		// write updates that row, gets a nonzero count and skips the insert.
		int count = this.sqlMap.update("lc.updateLCRecord", map);
		if (count == 0) {
			this.sqlMap.insert("lc.insertLCRecord", map);
		}
	}

	/**
	 * 设置并增加计数<br>
	 * 如果更新LC数据库中没有数据则插入
	 * 
	 * @param data
	 */
	private void increaseResourceItem(LCRecord data) {
		Map map = toMap(data);
		int count = this.sqlMap.update("lc.increaseLCRecord", map);
		if (count == 0) {
			sqlMap.insert("lc.insertLCRecord", map);
		}
	}

	/**
	 * 通过唯一识别码得到资源项
	 * 
	 * @param uniqueId
	 */
	private LCRecord getResourceItem(String uniqueId) {
		Map param = new HashMap();
		param.put("uniqueId", uniqueId);
		// queryForObject returns null when no row matches, which both get methods treat as absent.
		return (LCRecord) sqlMap.queryForObject("lc.selectLCRecord",
				param);
	}
}
