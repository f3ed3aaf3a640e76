/*
 * Inserts a new register record built from the current data map. With externFlag on, the whole map
 * is serialized into _JnlData first. Only afterwards are the transaction id, a current timestamp,
 * the context timestamp as an SQL date, the user id and the customer number added, so the blob
 * carries the request data without these fields. The enriched map is logged at debug level and
 * passed to the insert statement.
 */
package com.melvitix.ibs.workflow.queue;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.AbstractAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.transform.stream.extern.ExternUtil;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 保存一条交易登记簿记录
 */
public class SaveTrs2QueueAction extends AbstractAction {

	private String insertSql = "authqueue.insertrecord";

	private boolean externFlag = true;

	protected Log log = LogFactory.getLog(getClass());

	public void execute(Context context) throws PeException {
		Map map = context.getDataMap();
		if (externFlag) {
			try {
				map.put("_JnlData", ExternUtil.extern(map));
			} catch (Exception e) {
				throw new PeRuntimeException("ibserror.extern_failed", e);
			}
		}
		map.put("_TransName", context.getTransactionId());
		map.put("_TransactionTimestamp", new Timestamp(System
				.currentTimeMillis()));
		// _TransactionSqlDate comes from the context's timestamp rather than the clock, so it can
		// fall on a different moment than _TransactionTimestamp.
		map.put("_TransactionSqlDate", new Date(context
				.getTimestamp().getTime()));
		User user = context.getUser();
		if (user != null) {
			map.put("_UserId", user.getUserId());
			if (user instanceof IbsUser) {
				Cif cif = ((IbsUser) user).getCif();
				if (cif != null) {
					map.put("_CifNo", cif.getId());
				}
			}
		}
		if (log.isDebugEnabled()) {
			log.debug(new StringBuffer("dataMap:").append(map).toString());
		}

		this.getSqlMap().insert(insertSql, map);
	}

	public void setSql(String sql) {
		this.insertSql = sql;
	}

	/**
	 * @param externFlag
	 *            The externFlag to set.
	 */
	public void setExternFlag(boolean externFlag) {
		this.externFlag = externFlag;
	}
}
