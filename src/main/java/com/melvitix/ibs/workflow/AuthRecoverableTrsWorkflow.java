/*
 * Per entry, actions are looked up by name through getAction on the outer context, and one result
 * map is collected into the "Result" list. The outer context is reused for every entry: the entry
 * map is merged into it, and reject fields are cleared before each entry is processed. Entries
 * skipped by authCondition get no result map. Entries that fail to read or resolve an action get a
 * map holding only the reject code.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.BackwardRecoverable;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.AbstractContext;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.pe.validation.rule.Expr;
import com.melvitix.pe.validation.rule.OgnlExpr;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Works through the entries in _AuthList. Each entry is read from the auth queue, then refused,
 * updated to its next authorization step, or submitted. A non-validation submit failure of a
 * BackwardRecoverable action triggers a rollback, and the next entry follows.
 */
public class AuthRecoverableTrsWorkflow extends AbstractTrsWorkflow {
	
	/**
	 * Keys copied from the entry context back into the outer context after each processed entry.
	 */
	private List mapping;
	/**
	 * Extra keys copied from the entry context into each result map.
	 */
	private List resultMapping;

	private ActionResolver actionResolver;
	private ParametersResolver parametersResolver;
	protected Log log=LogFactory.getLog(this.getClass());
	private String authCondition=null;
	private boolean transactionEnabled=false;
	
	public AuthRecoverableTrsWorkflow(){
		this.actionResolver=new DefaultActionResolver();
		// This OGNL condition is evaluated against each entry map. Entries whose _AuthJnlNo is
		// null are skipped entirely.
		this.authCondition="_AuthJnlNo!=null";
	}
	
	public void execute(Context context)throws PeException {
		Executable preAction=(Executable)getAction("preAction",context);
		Executable aftAction=(Executable)getAction("aftAction",context);
		Executable preRecoveryAction=(Executable)getAction("preRecoveryAction",context);
		Executable aftRecoveryAction=(Executable)getAction("aftRecoveryAction",context);
		Executable readAuthQueueAction=(Executable)getAction("readAuthQueueAction",context);
		Action updateAuthQueueAction=getAction("updateAuthQueueAction",context);

		// _AuthList must be present. Its size only sizes the result list, since skipped entries
		// add nothing.
		List authDataList=(List)context.getData("_AuthList");
		List result=new ArrayList(authDataList.size());
		String authAction=resolveAuthAction(context);
		Map parameters=null;
		// The parameters are resolved once and applied to every entry context after that entry's
		// own map.
		if(parametersResolver!=null)parameters=parametersResolver.getParameters(context);
		context.setData("_AuthAction",authAction);
		for(Iterator iter=authDataList.iterator();iter.hasNext();){
			Map map=(Map)iter.next();
			if(authCondition!=null){
				Expr expr=new OgnlExpr();
				Boolean b=(Boolean)expr.getValue(authCondition,null,map);			
				if(!b.booleanValue())continue;
			}
			Map resultMap=new HashMap();
			result.add(resultMap);
			
			// Each entry runs in its own context, carrying the outer user and timestamp.
			Context entryContext=new ContextImpl(null);
			entryContext.setUser(context.getUser());
			entryContext.setDataMap(map);
			if(parameters!=null)entryContext.setDataMap(parameters);
			entryContext.setData("_AuthAction",authAction);
			((AbstractContext)entryContext).setTimestamp(context.getTimestamp());
			
			try{
				readAuthQueueAction.execute(entryContext);
			}catch(Exception ex){
				// A read failure records only _RejCode, which defaults to "notfound" unless the
				// exception carries a message key. No pre, after or submit actions run for that
				// entry.
				String rejCode="notfound";
				if((ex instanceof PeException)){
					if(((PeException)ex).getMessageKey()!=null)rejCode=((PeException)ex).getMessageKey();
				}
				else if((ex instanceof PeRuntimeException)){
					if(((PeRuntimeException)ex).getMessageKey()!=null)rejCode=((PeRuntimeException)ex).getMessageKey();
				}
		
				resultMap.put("_RejCode",rejCode);
				continue;
			}
			
			resultMap.putAll(map);
			resultMap.put("_TransName",entryContext.getTransactionId());
			
			// Clearing the reject fields keeps an earlier entry's reject from showing up in this
			// entry's result.
			context.setDataMap(map);
			context.setData("_RejCode",null);
			context.setData("_RejMessage",null);
			context.setData("_AuthTransName",entryContext.getTransactionId());
			Action action=resolveAction(entryContext.getTransactionId(),Submitable.class);
			if(action==null){
				// No Submitable action for the transaction id: the entry is marked
				// "invalid_action" and no further actions run.
				resultMap.put("_RejCode","invalid_action");
				continue;
			}else{
				if(preAction!=null)preAction.execute(context);
				// submitFlag=1 means a submit was attempted, which runs submitAction afterwards.
				// rollbackFlag=1 means the submit failed for a non-validation reason, which
				// triggers recovery.
				int submitFlag=0;//status
				int rollbackFlag=0;
				try{
					context.setData("_SubmitFlag",Boolean.FALSE);
					entryContext.setData("_JnlNo",context.getData("_JnlNo"));
					// There are three outcomes. A refused action goes to processAfterRefuse. A
					// pending status updates the queue and notifies. Otherwise the transaction is
					// submitted.
					if(!authModel.checkAuthAction(entryContext)){
						processAfterRefuse(context,entryContext);
						
					}else if(authModel.checkAuthStatus(entryContext)){
						((Executable)updateAuthQueueAction).execute(entryContext);
						if(notification!=null)notification.notify(entryContext);	
					}else{
						context.setData("_SubmitFlag",Boolean.TRUE);
						submitFlag=1;
						try{
							if(this.transactionEnabled){
							// Inside the transaction template, a checked PeException is wrapped in
							// PeRuntimeException so it can leave the callback. The outer catch
							// unwraps it again.
							final Submitable submitable=(Submitable)action;
							getTransactionTemplate().execute(new TransactionCallback(){
								public Object doInTransaction(TransactionStatus ts){
									try{
										submitable.submit(entryContext);
									}catch(PeException e){
										throw new PeRuntimeException(e.getMessageKey(),e,e.getArgs());
									}
									return null;
								}
							});
							}else{
								((Submitable) action).submit(entryContext);
							}
						}catch(Exception ex){
							// Validation failures, whether thrown directly or as the cause, are
							// not recovered. Any other failure marks the entry for rollback and is
							// rethrown, so the outer catch still records the reject.
							if(!(ex instanceof ValidationException||ex.getCause() instanceof ValidationException))rollbackFlag=1;
							throw ex;
						}						
					}
					context.setData("_JnlStatus",Constants.JNL_STATUS_OK);
				}catch(Exception ex){
					// Unwrapping lets resolveRejectCode see the original message key and
					// arguments.
					if(ex instanceof PeRuntimeException&&ex.getCause() instanceof PeException)ex=(Exception)ex.getCause();
					log.error(new StringBuffer("auth failed, dump context:").append(context.getDataMap()).toString(),ex);
					resolveRejectCode(ex,context);		
				}finally{
					if(mapping!=null)
					for(Iterator iter1=mapping.iterator();iter1.hasNext();){
						String key=(String)iter1.next();
						context.setData(key,entryContext.getData(key));
					}
					// submitAction runs after every attempted submit, whether it succeeded or
					// failed, with the outer context set as the entry's variable. An exception
					// from it propagates out of execute.
					if(submitFlag==1)try{
						entryContext.setVariable(context);
						Action submitAction=getAction("submitAction",context);
						((Executable)submitAction).execute(entryContext);
					}catch(Exception ex){
						throw ex;
					}
					try{
						if(aftAction!=null)aftAction.execute(context);
					}catch(Exception ex){
						log.error("afteAction error",ex);
					}
					// The result map records the final outer state for this entry, plus the
					// entry's full data map.
					resultMap.put("_JnlNo",context.getData("_JnlNo"));
					resultMap.put("_SubmitFlag",context.getData("_SubmitFlag"));
					resultMap.put("_EndTime",new Timestamp(System.currentTimeMillis()));
					resultMap.put("_TrsData",entryContext.getDataMap());
					
					resultMap.put("_JnlStatus",context.getData("_JnlStatus"));
					resultMap.put("_RejCode",context.getData("_RejCode"));
					resultMap.put("_RejMessage",context.getData("_RejMessage"));
					if(resultMapping!=null)
					for(Iterator iter2=resultMapping.iterator();iter2.hasNext();){
						String key=(String)iter2.next();
						resultMap.put(key,entryContext.getData(key));
					}
				}
				// Recovery runs in a separate context that carries only the failed entry's journal
				// number and timestamp. aftAction and submitAction run a second time after the
				// rollback. If recovery fails, the reject data goes to recoveryContext, and the
				// outer context is left unchanged.
				if(rollbackFlag==1 && action instanceof BackwardRecoverable){
					final Context recoveryContext=new ContextImpl(null);
					recoveryContext.setUser(context.getUser());
					recoveryContext.setData("_LastJnlNo",entryContext.getData("_JnlNo"));
					recoveryContext.setData("_LastTrsTimestamp",entryContext.getTimestamp());
					
					if(preRecoveryAction!=null)preRecoveryAction.execute(recoveryContext);
					try{
						final BackwardRecoverable recoverable=(BackwardRecoverable)action;
						if(this.transactionEnabled){
						getTransactionTemplate().execute(new TransactionCallback(){
							public Object doInTransaction(TransactionStatus ts){
								try{
									recoverable.rollback(recoveryContext);
								}catch(PeException e){
									throw new PeRuntimeException(e.getMessageKey(),e.getCause(),e.getArgs());
								}
								return null;
							}
						});
						}else{
							recoverable.rollback(recoveryContext);
						}
						// After recovery, the journal status is whatever the rollback wrote into
						// recoveryContext.
						context.setData("_JnlStatus",recoveryContext.getData("_JnlStatus"));
						if(aftAction!=null)aftAction.execute(context);	
						if(submitFlag==1)try{
							entryContext.setVariable(context);
							Action submitAction=getAction("submitAction",context);
							((Executable)submitAction).execute(entryContext);
						}catch(Exception ex){
							throw ex;
						}
					}catch(Exception ex){
						resolveRejectCode(ex,recoveryContext);	
						continue;
					}finally{
						if(aftRecoveryAction!=null){
							aftRecoveryAction.execute(recoveryContext);
						}
						// Rewritten so the result shows the status after recovery rather than the
						// failed submit's status.
						resultMap.put("_JnlStatus",context.getData("_JnlStatus"));
					}
					continue;
				}

			}
		}
		context.setData("Result",result);
	}
	
	/**
	 * "Reject" runs rejectAction and "Entry" runs reentryAction. Any other auth action does
	 * nothing here.
	 */
	protected void processAfterRefuse(Context context,Context entryContext)throws PeException{
		String authAction=(String)context.getData("_AuthAction");
		if(authAction.equals("Reject")){
			((Executable)getAction("rejectAction",context)).execute(entryContext);
		}else if(authAction.equals("Entry")){
			((Executable)getAction("reentryAction",context)).execute(entryContext);
		}
	}
	
	protected String resolveAuthAction(Context context)throws PeException{
		return actionResolver.getAction(context);
	}

	public void setMapping(List mapping) {
		this.mapping = mapping;
	}
	
	public void setResultMapping(List resultMapping) {
		this.resultMapping = resultMapping;
	}
	public void setActionResolver(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
	}

	public void setParametersResolver(ParametersResolver parametersResolver) {
		this.parametersResolver = parametersResolver;
	}
	public void setTransactionEnabled(boolean transactionEnabled) {
		this.transactionEnabled = transactionEnabled;
	}
}
