/*
 * Deletes one register record matched by the request data plus the caller's user id and, for bank
 * users with a customer record, the customer number; any affected-row count other than exactly one
 * is rejected as a validation error.
 */
package com.melvitix.ibs.workflow.queue;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.AbstractAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

/**
 * 从登记簿里进行交易的删除，前提是登记簿里对于该交易应有记录，否则视为非法
 */
public class DeleteTrsFromQueueAction extends AbstractAction{
	private String deleteSql="authqueue.deleterecord";
	public void execute(Context context) throws PeException {
		User user=context.getUser();
		Map map=context.getDataMap();
		if(user!=null) {
			map.put("_UserId",user.getUserId());
		if(user instanceof IbsUser) {
			Cif cif=((IbsUser)user).getCif();
			if(cif!=null) {
				map.put("_CifNo",cif.getId());
				}
			}
		}
		// A result of 0 (no matching record) or of 2 or more both fail, so the key fields in the
		// data map must identify a single row.
		int ret=this.getSqlMap().delete(deleteSql,map);
		if(ret!=1) {
			throw new ValidationException("validation.no_check_record_found");
		}
	}
	public void setSql(String sql) {
		this.deleteSql=sql;
	}
}
