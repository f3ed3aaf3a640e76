/*
 * Base for transaction workflows. It turns any failure into reject data on the context (_RejCode,
 * _RejMessage and _JnlStatus) and logs the exception. Subclasses use the injected authModel and
 * notification while processing entries.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.ibs.authmodel.AuthModel;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.ValidationMessage;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Notification;
import com.melvitix.pe.template.AbstractApplicationObjectTemplate;
import com.melvitix.pe.validation.RemoteRejectException;
import com.ibatis.common.jdbc.exception.NestedSQLException;

import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;

public abstract class AbstractTrsWorkflow extends AbstractApplicationObjectTemplate {
	protected Log log=LogFactory.getLog(this.getClass());
	
	protected AuthModel authModel;
	protected Notification notification;

	/**
	 * rejCode comes from the message key of a PeException or PeRuntimeException, or is
	 * "ibs_db_err" for a DataAccessException. It falls back to "unknown" when no key is found.
	 */
	protected void resolveRejectCode(Exception ex,Context context){
		String rejCode=null;
		Object rejMessage=null;
		Object[] args=null;
		if((ex instanceof PeException)){
			args=((PeException)ex).getArgs();
			if(((PeException)ex).getMessageKey()!=null)rejCode=((PeException)ex).getMessageKey();
		}
		else if((ex instanceof PeRuntimeException)){
			args=((PeRuntimeException)ex).getArgs();
			if(((PeRuntimeException)ex).getMessageKey()!=null)rejCode=((PeRuntimeException)ex).getMessageKey();
		}else if(ex instanceof DataAccessException){
			rejCode="ibs_db_err";
			StringBuffer buff=new StringBuffer();
			Throwable cause=((DataAccessException)ex).getCause();
			// For an iBATIS nested exception, the SQLException behind it is summarised as one
			// string. For example, error code 100 with state S1000 and no chained exception gives
			// "ErrorCode:100,SQLState:S1000,ErrorMsg:<message>". An ",ISAMCode:" part is added
			// only when getNextException returns one.
			if(cause instanceof NestedSQLException){
				Throwable cause1=cause.getCause();
				if(cause1 instanceof SQLException){
					cause=cause1;
				}
				SQLException sqlException=(SQLException)cause;
				buff.append("ErrorCode:").append(sqlException.getErrorCode());
				buff.append(",SQLState:").append(sqlException.getSQLState());
				SQLException nextException=sqlException.getNextException();
				if(nextException instanceof SQLException){
					buff.append(",ISAMCode:").append(nextException.getErrorCode());
				}
				buff.append(",ErrorMsg:").append(sqlException.getMessage());
				args=new Object[]{buff.toString()};
			}else{
				args=new Object[]{((DataAccessException)ex).getMessage()};
			}
		}
		
		// Only the first argument becomes _RejMessage. With no arguments, any _RejMessage already
		// in the context is left as it was.
		if(args!=null && args.length>=1)context.setData("_RejMessage",args[0]);
		if(rejCode==null)rejCode="unknown";
		context.setData("_RejCode",rejCode);
		
		// CommunicationException maps to a communication failure and any ValidationMessage to a
		// host reject. Everything else maps to an IBS failure. A RemoteRejectException is expected
		// to carry the remote journal number as its second argument.
		String jnlStatus=null;
		if(ex instanceof CommunicationException){
			jnlStatus=Constants.JNL_STATUS_COMM_FAIL;
		}else if((ex instanceof ValidationMessage)){
			if(ex instanceof RemoteRejectException)context.setData("_RemoteJnlNo",args[1]);
			jnlStatus=Constants.JNL_STATUS_HOST_REJECT;
		}else{
			jnlStatus=Constants.JNL_STATUS_IBS_FAIL;
		}
		context.setData("_JnlStatus",jnlStatus);
		
		log.error(new StringBuffer("resolveRejectCode,_RejCode=").append(rejCode).append(" _JnlStatus=").append(jnlStatus),ex);
		if(log.isDebugEnabled())log.debug(new StringBuffer("resolveRejectCode, context=").append(context).toString());
	}

	public void setAuthModel(AuthModel authModel) {
		this.authModel = authModel;
	}
	public void setNotification(Notification notification) {
		this.notification = notification;
	}

}
