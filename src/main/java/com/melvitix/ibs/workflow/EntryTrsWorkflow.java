package com.melvitix.ibs.workflow;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Runs the Submitable main action, or queues it for authorization, with no backward recovery.
 * Every failure is resolved to a reject code and rethrown.
 */
public class EntryTrsWorkflow extends AbstractTrsWorkflow {

    private boolean transactionEnabled = false;

    public void execute(final Context finalContext) throws PeException {
        Action preAction = getAction("preAction", finalContext);
        Action aftAction = getAction("aftAction", finalContext);
        final Action mainAction = getAction("action", finalContext);
        Action updateReentryAction = getAction("updateReentryAction", finalContext);
        if (mainAction instanceof PlaceholderAction)
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), finalContext.getTransactionId() });
        if (!(mainAction instanceof Submitable))
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), finalContext.getTransactionId() });
        if (mainAction instanceof Preparable) {
            ((Preparable) mainAction).prepare(finalContext);
        }
        if (preAction != null) {
            ((Executable) preAction).execute(finalContext);
        }
        try {
            // The auth check is inside the try, so a failure in checkAuthStatus is logged,
            // resolved and rethrown like a submit failure.
            if (authModel != null && authModel.checkAuthStatus(finalContext)) {
                ((Executable) getAction("writeAuthQueueAction", finalContext)).execute(finalContext);
                if (updateReentryAction != null)
                    ((Executable) updateReentryAction).execute(finalContext);
                if (notification != null)
                    notification.notify(finalContext);
            } else {
                // The reentry update runs before submit on both paths, so it has already happened
                // even if submit fails.
                if (updateReentryAction != null)
                    ((Executable) updateReentryAction).execute(finalContext);
                if (transactionEnabled) {
                    final Submitable finalAction = (Submitable) mainAction;
                    getTransactionTemplate().execute(new TransactionCallback() {
                        public Object doInTransaction(TransactionStatus status) {
                            try {
                                finalAction.submit(finalContext);
                            } catch (PeException e) {
                                // The callback cannot throw the checked PeException.
                                // PeRuntimeException carries the original's cause, not the
                                // original.
                                throw new PeRuntimeException(e.getMessageKey(), e.getCause(), e.getArgs());
                            }
                            return null;
                        }
                    });
                } else {
                    ((Submitable) mainAction).submit(finalContext);
                }
            }
            // A successful queue write and a successful submit both set journal status "0".
            finalContext.setData("_JnlStatus", "0");
        } catch (Exception e) {
            log.error("writeAuthQueue or submit failed, dump context:" + finalContext.getDataMap(), e);
            resolveRejectCode(e, finalContext);
            if (e instanceof PeException)
                throw ((PeException) e);
            if (e instanceof PeRuntimeException)
                throw ((PeRuntimeException) e);
            // Any other exception is wrapped under "ibserror.uncertain_trs_state".
            throw new PeException("ibserror.uncertain_trs_state", e);
        } finally {
            // aftAction runs on success and on failure, before the exception reaches the caller.
            if (aftAction != null)
                ((Executable) aftAction).execute(finalContext);
        }
    }

    public void setTransactionEnabled(boolean transactionEnabled) {
        this.transactionEnabled = transactionEnabled;
    }
}
