/*
 * Writes the access-log row for a logout and splits users by login type. Types in publicLoginTypes
 * go to the public-access statement with their first account's details. All other users go to the
 * normal statement with their user sequence. The SQL map client must be injected through setSqlMap
 * before writeAccessLog runs, while the event dispatcher is optional. Both statement names and the
 * public type set can be replaced through setters.
 */
package com.melvitix.uibs.action;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.action.LogoutAction;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.config.support.ServicesAware;
import com.melvitix.pe.config.support.SqlMapAware;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.service.event.EventDispatcher;
import com.melvitix.pe.service.event.support.EventImpl;
import com.melvitix.uibs.IbsAccount;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/***
 * 登出Action，对LoginType=E,P即公共访问用户单独记录访问日志
 * 
 */
class IbsLogoutAction extends LogoutAction implements SqlMapAware,ServicesAware {
	private SqlMapClientOperations sqlMapClient;
	private Map services;
	/**
	 * Parsed from "P,E" by CsiiUtils.string2Set. setPublicLoginTypes replaces the whole set
	 * through the same call.
	 */
	private Set publicLoginTypes = CsiiUtils.string2Set("P,E");
	private String publicAccessLogSql = "common.insertPublicAccessLog";
	private String accessLogSql = "common.insertAccessLog";
	private EventDispatcher eventDispatcher;
	
	public void setEventDispatcher(EventDispatcher eventDispatcher){
		this.eventDispatcher = eventDispatcher;
	} 
	
	public void setServices(Map services) {
		this.services = services ;
	}
	
	public void setSqlMap(SqlMapClientOperations sqlMapClient) {
		this.sqlMapClient = sqlMapClient;
	}

	/**
	 * Writes access results to audit log.
	 */
	protected void writeAccessLog(Context context) throws PeException {
		IbsUser u = (IbsUser) context.getUser();
		// One map feeds both the insert and the monitor event, so both carry the same fields. The
		// public branch adds the account fields, and the other branch adds UserSeq.
		Map m = new HashMap();
		m.put("_TransCode", context.getTransactionId());
		m.put("AccessJnlNo", u.getAccessJnlNo());
		m.put("AccessState", "1");
		m.put("AccessDate", context.getTimestamp());
		m.put("AccessIP", context.getClientInfo().getRemoteAddr());
		m.put("_IbsChannelId", context.getClientInfo().getChannelId());
		m.put("LoginType", u.getLoginType());
		m.put("_BankSeq", u.getCif().getBankSeq());
		m.put("_UserId", u.getUniqueId());

		if(publicLoginTypes.contains(u.getLoginType())){
			List acl = u.getAccounts();
			// A public user must hold at least one account, because only the first account is
			// logged. A missing or empty list aborts with get_aclist_failed before anything is
			// inserted.
			if(acl == null || acl.size() < 1)
				throw new PeRuntimeException("get_aclist_failed");
			IbsAccount ibsAccount = (IbsAccount)acl.get(0) ;
			m.put("BankAcType", ibsAccount.getBankAcType());
			m.put("AcNo", ibsAccount.getId());
			sqlMapClient.insert(publicAccessLogSql, m);
		}else{
			m.put("UserSeq", u.getUserSeq());
			sqlMapClient.insert(accessLogSql, m);
		}
		// The event is sent only after the insert has returned, so a failed insert produces no
		// monitor event.
		if(eventDispatcher != null){
			EventImpl event = new EventImpl(this, "monitor", 3, m);
			eventDispatcher.dispatch(event);
		}
	}

	public IbsLogoutAction() {
	}

	/**
	 * Sets SQL statement for writing access log to database.
	 */
	public void setAccessLogSQL(String accessLogSql) {
		this.accessLogSql = accessLogSql;
	}
	
	public void setPublicAccessLogSQL(String publicAccessLogSql){
		this.publicAccessLogSql = publicAccessLogSql;
	}

	public void setPublicLoginTypes(String s){
		this.publicLoginTypes = CsiiUtils.string2Set(s);
	}
}
