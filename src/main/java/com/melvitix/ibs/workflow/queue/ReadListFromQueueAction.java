/*
 * Queries the register for a list of records, filtering with the request data plus the current
 * user id and, when available, the customer number, and stores the result in the context under a
 * configurable name, "List" by default.
 */
package com.melvitix.ibs.workflow.queue;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.AbstractAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;

import java.util.List;
import java.util.Map;

/**
 * 这支代码是用来读取登记簿的列表的
 */
public class ReadListFromQueueAction extends AbstractAction {
    private String querySql = "authqueue.querylist";

    private String listName = "List";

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
        // An empty result is still stored under the list name, so later steps find an empty list
        // under that key.
        List list = this.getSqlMap()
                .queryForList(querySql, map);
        context.setData(listName,list);
    }
	public void setSql(String sql) {
	        this.querySql = sql;
	    }
    public void setListName(String listName) {
        this.listName = listName;
    }
}
