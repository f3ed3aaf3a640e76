/*
 * Authorizes each journal number in the _AuthJnlNo array in turn and collects one result map per
 * number into "Result", in array order. A refused entry is deleted from or updated in the auth
 * queue. An entry still awaiting authorization is updated and a notification sent. A fully
 * authorized entry is submitted and then deleted from the queue. A read failure or a preAction
 * failure is not caught, so it ends the whole run and "Result" is never set.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class AuthTrsWorkflow extends AbstractTrsWorkflow {
	
	private List mapping;

	private ActionResolver actionResolver;
	private boolean transactionEnabled=false;
	
	public AuthTrsWorkflow(){
		this.actionResolver=new DefaultActionResolver();
	}
	
	public void setTransactionEnabled(boolean transactionEnabled) {
		this.transactionEnabled = transactionEnabled;
	}
	public void execute(Context context)throws PeException {
		Executable preAction=(Executable)getAction("preAction",context);
		Executable aftAction=(Executable)getAction("aftAction",context);
		Executable readAuthQueueAction=(Executable)getAction("readAuthQueueAction",context);
		Executable deleteAuthQueueAction=(Executable)getAction("deleteAuthQueueAction",context);
		Action updateAuthQueueAction=getAction("updateAuthQueueAction",context);

		String[] authJnlNoArray=context.getStringArray("_AuthJnlNo");
		List result=new ArrayList(authJnlNoArray.length);
		String authAction=resolveAuthAction(context);
		context.setData("_AuthAction",authAction);
		for(int i=0;i<authJnlNoArray.length;i++){
			Map resultMap=new HashMap();
			result.add(resultMap);
			
			Context entryContext=new ContextImpl(null);
			entryContext.setUser(context.getUser());
			entryContext.setData("_AuthJnlNo",authJnlNoArray[i]);
			entryContext.setData("_AuthAction",authAction);
			
			// Outside the try block: an exception here aborts execute for every remaining number.
			readAuthQueueAction.execute(entryContext);
			
			resultMap.put("_AuthJnlNo",authJnlNoArray[i]);
			resultMap.put("_TransName",entryContext.getTransactionId());
			
			if(preAction!=null)preAction.execute(context);
			try{
				entryContext.setData("_JnlNo",context.getData("_JnlNo"));
				Action action=resolveAction(entryContext.getTransactionId(),Submitable.class);
				if(action==null){
					// Caught below and recorded as a reject with this message key.
					throw new PeException("system.undefined_transaction");
				}
					
				if(!authModel.checkAuthAction(entryContext)){
					processAfterRefuse(context,entryContext);
				}else if(authModel.checkAuthStatus(entryContext)){
					((Executable)updateAuthQueueAction).execute(entryContext);
					if(notification!=null)notification.notify(entryContext);
				}else{
					if(this.transactionEnabled){
						final Submitable submitable=(Submitable)action;
						// A checked PeException is rewrapped as PeRuntimeException with the
						// original's cause. The outer catch does not unwrap it, so the wrapper's
						// key and arguments become the reject data.
						getTransactionTemplate().execute(new TransactionCallback(){
							public Object doInTransaction(TransactionStatus ts){
								try{
									submitable.submit(entryContext);
								}catch(PeException e){
									throw new PeRuntimeException(e.getMessageKey(),e.getCause(),e.getArgs());
								}
								return null;
							}
						});
					}else{
						((Submitable) action).submit(entryContext);
						
					}
					// The queue entry is deleted once the submit is done, so a failed submit leaves
					// it waiting.
					deleteAuthQueueAction.execute(entryContext);
				}
				// Reached only when every step for this entry succeeded.
				context.setData("_JnlStatus",Constants.JNL_STATUS_OK);
			}catch(Exception ex){
				log.error(new StringBuffer("auth failed,_AuthJnlNo:").append(authJnlNoArray[i]).toString());
				resolveRejectCode(ex,context);		
			}finally{
				if(mapping!=null)
				for(Iterator iter1=mapping.iterator();iter1.hasNext();){
					String key=(String)iter1.next();
					context.setData(key,entryContext.getData(key));
				}
				// After-action failures are logged and do not change the entry's result.
				try{
					aftAction.execute(context);
				}catch(Exception ex){
					log.error("afteAction error",ex);
				}
				resultMap.put("_JnlNo",context.getData("_JnlNo"));
				resultMap.put("_EndTime",new Timestamp(System.currentTimeMillis()));
				resultMap.put("_TrsData",entryContext.getDataMap());
				resultMap.put("_JnlStatus",context.getData("_JnlStatus"));
			}
		}
		context.setData("Result",result);
		
	}
	
	/**
	 * "Reject" deletes the queue entry and "Entry" updates it. Any other auth action does nothing.
	 */
	protected void processAfterRefuse(Context context,Context entryContext)throws PeException{
		String authAction=(String)context.getData("_AuthAction");
		if(authAction.equals("Reject")){
			((Executable)getAction("deleteAuthQueueAction",context)).execute(entryContext);
		}else if(authAction.equals("Entry")){
			((Executable)getAction("updateAuthQueueAction",context)).execute(entryContext);
		}
	}
	
	protected String resolveAuthAction(Context context)throws PeException{
		return actionResolver.getAction(context);
	}

	public void setMapping(List mapping) {
		this.mapping = mapping;
	}
	
	public void setActionResolver(ActionResolver actionResolver) {
		this.actionResolver = actionResolver;
	}

}
