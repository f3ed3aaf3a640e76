/*
 * Builds a journal row from the context's data map and inserts it with the configured statement,
 * "common.insertJnl" by default. execute can first store an externalized copy of the map and then
 * assigns a journal number. It adds transaction, user, customer and address keys, lets subclasses
 * adjust the map through prepareJnlData, defaults the status, and inserts. Every key goes into the
 * context's own data map, so later actions see them.
 */
package com.melvitix.ibs.journal;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.action.support.AbstractJdbcExecutableAction;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.id.IdFactory;
import com.melvitix.pe.transform.stream.extern.ExternUtil;

import java.sql.Date;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataIntegrityViolationException;

/**
 * 该类对交易数据进行前台报文（外部数据）的解析并写入交易（预）记录表。
 */
public class WriteJournal extends AbstractJdbcExecutableAction {
	private IdFactory idFactory;

	/**
	 * On by default, unlike UpdateJournal.
	 */
	private boolean externFlag = true;

	private String defaultJnlStatus = "0";
  
	private String sql = "common.insertJnl";

	protected Log log = LogFactory.getLog(this.getClass());

	/**
	 * When true, a data integrity violation on insert is logged and rethrown as a
	 * PeRuntimeException; otherwise it propagates unchanged.
	 */
	private boolean wrapPKViolationException = false;
	
	public void execute(Context ctx) throws PeException {
		Map map = ctx.getDataMap();

		// Externalized first, so the copy holds only the incoming data, not the keys added below.
		if (externFlag) {
			try {
				map.put("_JnlData", ExternUtil.extern(map));
			} catch (Exception e) {
				throw new PeRuntimeException("ibserror.extern_failed", e);
			}
		}

		// Without an id factory no number is generated, and "_JnlNo" keeps whatever the data map
		// already held.
		if (getIdFactory() != null) {
			Object jnlNo = getIdFactory().generate();
			map.put("_JnlNo", jnlNo);
			ctx.setData("_JnlNo", jnlNo);// 放入Context，以便外部调用读取交易流水号
		}

		map.put("_TransName", ctx.getTransactionId());
		map.put("_TransactionTimestamp", ctx.getTimestamp());
		map.put("_TransactionSqlDate", new Date(ctx.getTimestamp().getTime()));
		User user = ctx.getUser();
		// User id only when a user exists; bank, branch, department and customer keys only for an
		// IbsUser that has a Cif.
		if (user != null) {
			map.put("_UserId", user.getUserId());
			if (user instanceof IbsUser) {
				Cif cif = ((IbsUser) user).getCif();
				if (cif != null) {
					map.put("_BankId", cif.getBankId());
					map.put("_BranchId", cif.getBranchId());
					map.put("_DeptId", cif.getDeptId());
					map.put("_CifNo", cif.getId());
				}
			}

		}
		map.put("_IpAddr", ctx.getClientInfo().getRemoteAddr());
		map.put("_LocalAddr", CsiiUtils.getLocalHostName());

		// The hook runs before the default status is applied, so a subclass can set its own
		// status.
		prepareJnlData(ctx, map);
		if (map.get("_JnlStatus") == null)
			map.put("_JnlStatus", this.defaultJnlStatus);

		if (log.isDebugEnabled()) log.debug(map);

		try{
		getSqlMap().insert(this.sql, map);
		}catch(DataIntegrityViolationException ex){
			if(wrapPKViolationException){
				log.error("wrap DataIntegrityViolationException to pe exception",ex);
				throw new PeRuntimeException("DataIntegrityViolation",ex);
			}
			throw ex;
		}
	}

	/**
	 * extern point
	 * 
	 * @param ctx
	 * @param map
	 */
	protected void prepareJnlData(Context ctx, Map map) {
	}

	public IdFactory getIdFactory() {
		return idFactory;
	}

	public void setIdFactory(IdFactory idFactory) {
		this.idFactory = idFactory;
	}

	public void setDefaultJnlStatus(String defaultJnlStatus) {
		this.defaultJnlStatus = defaultJnlStatus;
	}

	public void setExternFlag(boolean externFlag) {
		this.externFlag = externFlag;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}

	public void setWrapPKViolationException(boolean wrapPKViolationException){
		this.wrapPKViolationException = wrapPKViolationException;
	}
}
