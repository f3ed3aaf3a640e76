/*
 * Submits one register record by running an update with the request data plus the user id and, for
 * bank users linked to a customer record, the customer number. Unless exactly one row changes, a
 * validation error reports that no record was found.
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
 * 登记簿里指定的记录进行提交交易操作
 */
public class SubmitAction extends AbstractAction {
	private String submitSql = "authqueue.submitrecord";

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
		int ret=this.getSqlMap().update(submitSql,map);
		if(ret!=1) {
			throw new ValidationException("validation.no_check_record_found");
		}
	}
	public void setSql(String sql) {
		this.submitSql = sql;
	}
}
