/*
 * Restores a transaction queued for re-entry: it reads the re-entry detail record, makes its
 * _TransName the transaction id, and lets that transaction's PageLoader, if one is configured,
 * rebuild page data. The record without its _JnlData blob is set as the data map first. Then
 * either the decoded blob or the record itself is given to the loader as the context variable and
 * set as the data map, with the request map set last in the decoded case. Action lookup uses the
 * injected Spring application context, so setApplicationContext must run before execute.
 */
package com.melvitix.ibs.workflow.queue;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.action.AbstractAction;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.PageLoader;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.template.TransUtil;
import com.melvitix.pe.transform.stream.extern.ExternUtil;
import com.melvitix.pe.validation.ValidationException;

import java.util.Iterator;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class RestoreTrsFromReentryQueueAction extends AbstractAction implements ApplicationContextAware {

	private String detailSql = "authqueue.queryreentrydetail";

	private ApplicationContext applicationContext;
	
	/**
	 * externFlag表示交易登记簿中是否有外部化以后的交易相关信息
	 */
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
			//登记簿的字段在经过部分转换后，可以直接转回成map返回
        	context.setTransactionId((String)returnMap.get("_TransName"));
        	Object jnlData = returnMap.get("_JnlData");
        	// The blob is removed before the record is handed to the context, so the raw bytes are
        	// not part of that data map.
        	returnMap.remove("_JnlData");
        	context.setDataMap(returnMap);
        	
            //恢复page数据处理
        	String uiId = context.getTransactionId();
        	
        	Action action = resolveAction(uiId, PageLoader.class);

            if (externFlag) {
                byte[] jnlBytes = (byte[])jnlData;
                try {
					Object decoded=ExternUtil.deExtern(jnlBytes);

					//恢复page数据处理
					if (action != null) {
						// The loader receives the decoded data as the context variable, because
						// init runs before the decoded map is set as the data map.
						context.setVariable(decoded);
						((PageLoader) action).init(context);
					}
					//先放入解外部化以后的交易数据，再放回请求数据
					context.setDataMap((Map) decoded);
					context.setDataMap(map);
				} catch (Exception e) {
					throw new PeRuntimeException("ibserror.read_extern_failed",e);
				} 
            }else {
            	//恢复page数据处理
				if (action != null) {
					context.setVariable(returnMap);
					((PageLoader) action).init(context);
				}
            	context.setDataMap(returnMap);
            }
        } else {
        	throw new ValidationException("ibserror.no_record_found");
        }
	}
	public void setSql(String sql) {
		this.detailSql = sql;
	}

	public void setExternFlag(boolean externFlag) {
		this.externFlag = externFlag;
	}

	/**
	 * 按交易名取出该交易配置的所有action
	 */
	public Map getActionsByTransactionId(String transId) {
		return TransUtil.getActionsByTransactionId(applicationContext, transId);
	}

	/**
	 * 返回交易中第一个属于指定类型的action，没有则返回null
	 */
	public Action resolveAction(String transId, Class clazz) {

		// Returns the first action, in the map's iteration order, that is an instance of clazz.
		// For example, with entries {a: plain action, b: PageLoader implementation} and
		// PageLoader.class, it returns b.
		Map actions = getActionsByTransactionId(transId);

		for (Iterator iter = actions.keySet().iterator(); iter.hasNext();) {
			Object element = iter.next();

			Action action = (Action) actions.get(element);

			if (clazz.isInstance(action)) {
				return action;
			}
		}
		return null;
	}
	
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
}
