/*
 * Reads one register record by the request keys plus user id and customer number, optionally
 * decodes its stored transaction blob, and makes the record the context's data map. Unlike the
 * sibling actions it receives its SQL map through SqlMapAware injection rather than a base class,
 * so setSqlMap must be called before execute. When externFlag is on, _JnlData is replaced by the
 * decoded map, reordered for the transaction named in _TransName. A missing record is a validation
 * error, and a decoding failure becomes a runtime error.
 */
package com.melvitix.ibs.workflow.queue;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.action.AbstractContextAwareExecutableAction;
import com.melvitix.pe.config.support.SqlMapAware;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.template.TransUtil;
import com.melvitix.pe.transform.stream.extern.ExternUtil;
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

import org.springframework.orm.ibatis.SqlMapClientOperations;

/**
 * 登记簿里先把指定的记录读出来,然后进行反外部化
 */
public class ReadTrsFromQueueAction extends AbstractContextAwareExecutableAction implements SqlMapAware {

	private SqlMapClientOperations sqlMap;

	private String detailSql = "authqueue.querydetail";

	private boolean externFlag = true;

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
		// queryForObject yields null when no row matches, which leads to the else branch.
		Map returnMap=(Map)sqlMap.queryForObject(detailSql,map);
		if (returnMap != null) {
            if (externFlag) {
                byte[] jnlData = (byte[])returnMap.get("_JnlData");
                try {
					Map decoded = (Map)ExternUtil.deExtern(jnlData);
					returnMap.put("_JnlData",TransUtil.sortMapForTransaction(
							this.getApplicationContext(),
							(String) returnMap.get("_TransName"), decoded));
				} catch (Exception e) {
					throw new PeRuntimeException("ibserror.read_extern_failed",e);
				} 
            }
            context.setDataMap(returnMap);
        } else {
        	throw new ValidationException("ibserror.no_record_found");
        }
	}
	public void setSqlMap(SqlMapClientOperations sqlMap) {
		this.sqlMap = sqlMap;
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
