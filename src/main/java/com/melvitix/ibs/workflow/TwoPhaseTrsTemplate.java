/*
 * Submits the main action once after checking it, preparing it and running the optional
 * pre-action, optionally inside the inherited transaction template. On success _JnlStatus is set
 * to OK. On failure, the listed sensitive fields are removed from the data map before it is
 * logged, a reject code is resolved, and the exception is rethrown, with other types wrapped as
 * ibserror.uncertain_trs_state. aftAction runs last in every case.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class TwoPhaseTrsTemplate extends AbstractTrsWorkflow {

    /**
     * Chooses whether submit runs inside getTransactionTemplate(); false unless
     * setTransactionEnabled is called.
     */
    private boolean transactionEnabled = false;

    /**
     * Keys to drop from the data map before it is written to the error log; when null, nothing is
     * removed.
     */
    private List sensitiveFields;

    public void execute(final Context context) throws PeException {
        Action preAction = getAction("preAction", context);
        Action aftAction = getAction("aftAction", context);
        final Action mainAction = getAction("action", context);
        if (mainAction instanceof PlaceholderAction)
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId() });
        // This message carries a third argument, the action's class name, which the placeholder
        // check above does not.
        if (!(mainAction instanceof Submitable))
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId(),
                    mainAction.getClass().getName() });
        if (mainAction instanceof Preparable)
            ((Preparable) mainAction).prepare(context);
        if (preAction != null)
            ((Executable) preAction).execute(context);
        try {
            if (transactionEnabled) {
                getTransactionTemplate().execute(new TransactionCallback() {
                    public Object doInTransaction(TransactionStatus status) {
                        try {
                            ((Submitable) mainAction).submit(context);
                        } catch (PeException e) {
                            // The checked exception leaves the callback as a PeRuntimeException
                            // that keeps the message key, the arguments and the original's cause,
                            // and it is rethrown as that type.
                            throw new PeRuntimeException(e.getMessageKey(), e.getCause(), e.getArgs());
                        }
                        return null;
                    }
                });
            } else {
                ((Submitable) mainAction).submit(context);
            }
            context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
        } catch (Exception e) {
        	// strip sensitive fields before dumping the context to the log
        	Map dataMap  =  context.getDataMap(); 
        	if(sensitiveFields != null){
        		for (Iterator iterator = sensitiveFields.iterator(); iterator.hasNext();) {
					Object  field= iterator.next();
					// Each field is removed by key; a field absent from the map is ignored, since
					// Map.remove then just returns null.
					dataMap.remove(field);
				}
        	}
            log.error("submit failed, dump context:" + dataMap, e);
        	resolveRejectCode(e, context);
            if (e instanceof PeException)
                throw ((PeException) e);
            if (e instanceof PeRuntimeException)
                throw ((PeRuntimeException) e);
            throw new PeException("ibserror.uncertain_trs_state", e);
        } finally {
            if (aftAction != null)
                ((Executable) aftAction).execute(context);
        }
    }

    public void setTransactionEnabled(boolean transactionEnabled) {
        this.transactionEnabled = transactionEnabled;
    }

	public void setSensitiveFields(List sensitiveFields) {
		this.sensitiveFields = sensitiveFields;
	}
}
