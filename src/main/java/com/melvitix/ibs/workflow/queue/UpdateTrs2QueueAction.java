/*
 * Rewrites an existing register record from the current data map, in the same way as the insert
 * path. With externFlag on, the map is serialized into _JnlData; then the transaction id, current
 * timestamp, SQL date from the context timestamp, user id and customer number are added before the
 * update runs.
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

/**
 * 更新交易登记簿信息
 */
public class UpdateTrs2QueueAction extends AbstractAction {
	private String updateSql="authqueue.updaterecord";
	private boolean externFlag = true;

	public void execute(Context context) throws PeException {
		Map map=context.getDataMap();
		if (externFlag) {
			try {
				map.put("_JnlData", ExternUtil.extern(map));
			} catch (Exception e) {
				throw new PeRuntimeException("ibserror.extern_failed", e);
			}
		}
		map.put("_TransName",context.getTransactionId());
		map.put("_TransactionTimestamp",new Timestamp(System.currentTimeMillis()));
		// The SQL date is derived from the context's timestamp, while _TransactionTimestamp uses
		// the system clock at this moment.
		map.put("_TransactionSqlDate",new Date(context.getTimestamp().getTime()));
    	User user=context.getUser();
		if(user!=null) {
			map.put("_UserId",user.getUserId());
		if(user instanceof IbsUser) {
			Cif cif=((IbsUser)user).getCif();
			if(cif!=null) {
				map.put("_CifNo",cif.getId());
				}
			}
		}
		this.getSqlMap().update(updateSql,map);
	}

	public void setSql(String sql) {
		this.updateSql = sql;
	}
	public boolean isExternFlag() {
		return externFlag;
	}

	public void setExternFlag(boolean externFlag) {
		this.externFlag = externFlag;
	}
}
