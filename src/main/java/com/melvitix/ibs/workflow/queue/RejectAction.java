/*
 * Rejects one register record through an update whose parameters are the request data plus the
 * caller's user id and, when known, the customer number. Zero updated rows and several updated
 * rows are both reported as a missing record.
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

public class RejectAction extends AbstractAction{
	private String rejectSql = "authqueue.rejectrecord";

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
		int ret=this.getSqlMap().update(rejectSql,map);
		if(ret!=1) {
			throw new ValidationException("validation.no_check_record_found");
		}
	}
	public void setSql(String sql) {
		this.rejectSql = sql;
	}
}
