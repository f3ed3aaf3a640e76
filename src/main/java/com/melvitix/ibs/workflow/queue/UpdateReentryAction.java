/*
 * Updates, or with deleteFlag deletes, this transaction's re-entry record using one configurable
 * statement. Only the keys in conditionList are copied from context data into the parameter map.
 * If none of them holds a non-null, non-empty value, the action returns without touching the
 * database. Otherwise the user id and customer number are added, and exactly one row must be
 * affected.
 */
package com.melvitix.ibs.workflow.queue;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.AbstractAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.validation.ValidationException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 再入时用来更新或删除登记簿里这笔交易的记录。
 */
public class UpdateReentryAction extends AbstractAction{
	private String updateSql = "authqueue.updatereentryrecord";
	private boolean deleteFlag=false;
	private List conditionList;

	public void execute(Context context) throws PeException {
    	User user=context.getUser();
		Map map=context.getDataMap();
		boolean isValidate=false;
		if(conditionList!=null) {
			Iterator itr=conditionList.iterator();
			while(itr.hasNext()) {
				String key=(String)itr.next();
				Object value=context.getData(key);
				// Keys with null or empty-string values are skipped. For example, conditions [a,
				// b] with a="" and b="7" copy only b, and the action still proceeds.
				if(value!=null && !value.equals("")) {
					map.put(key,value);
					isValidate=true;
				}
		}
		}
		if(!isValidate) return;
		if(user!=null) {
			map.put("_UserId",user.getUserId());
		if(user instanceof IbsUser) {
			Cif cif=((IbsUser)user).getCif();
			if(cif!=null) {
				map.put("_CifNo",cif.getId());
				}
			}
		}
		if(deleteFlag) {
			int ret=this.getSqlMap().delete(updateSql,map);
			if(ret!=1) throw new ValidationException("validation.no_reentry_record_found");
			}
		else {
			int ret=this.getSqlMap().update(updateSql,map);
			if(ret!=1) {
				throw new ValidationException("validation.no_reentry_record_found");
			}
		}
	}
	public void setSql(String sql) {
		this.updateSql = sql;
	}
	public void setDeleteFlag(boolean flag) {
		this.deleteFlag=flag;
	}
	/**
	 * 修改时根据各交易别来决定填入哪些fields
	 * @param list
	 */
	public void setConditionList(List list) {
		this.conditionList=list;
	}
}
