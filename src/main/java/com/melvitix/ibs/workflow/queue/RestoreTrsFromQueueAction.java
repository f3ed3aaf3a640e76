/*
 * Loads one register record and restores the saved transaction into the context so it can be
 * processed again. The record's _TransName becomes the context's transaction id first. With
 * externFlag on, the _JnlData blob is decoded and the decoded map is passed to setDataMap before
 * the request map is passed. With the flag off, the raw record is set as the data map. No record
 * yields a validation error, and a decoding failure yields a runtime error.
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
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

public class RestoreTrsFromQueueAction extends AbstractAction {

	private String detailSql = "authqueue.querydetail";

	private boolean externFlag = true;

	public void execute(Context context) throws PeException {
		User user = context.getUser();
		Map map = context.getDataMap();
		if (user != null) {
			map.put("_UserId", user.getUserId());
			if (user instanceof IbsUser) {
				Cif cif = ((IbsUser) user).getCif();
				if (cif != null) {
					map.put("_CifNo", cif.getId());
				}
			}
		}
		Map returnMap = (Map) this.getSqlMap().queryForObject(detailSql, map);
		if (null != returnMap) {
        	context.setTransactionId((String)returnMap.get("_TransName"));
            if (externFlag) {
                byte[] jnlData = (byte[])returnMap.get("_JnlData");
                try {
					Map decoded = (Map)ExternUtil.deExtern(jnlData);
					context.setDataMap(decoded);
					context.setDataMap(map);
				} catch (Exception e) {
					throw new PeRuntimeException("ibserror.read_extern_failed",e);
				} 
            }else context.setDataMap(returnMap);
        } else {
        	throw new ValidationException("ibserror.no_record_found");
        }
	}
	public void setSql(String sql) {
		this.detailSql = sql;
	}

	/**
	 * @param externFlag
	 *            The externFlag to set.
	 */
	public void setExternFlag(boolean externFlag) {
		this.externFlag = externFlag;
	}
}
