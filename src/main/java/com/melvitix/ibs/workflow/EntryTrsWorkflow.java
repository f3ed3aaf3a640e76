/*
 * Runs an entry transaction in a single attempt: the main action is checked and prepared, the
 * optional pre-action runs, and then the transaction is either written to the auth queue or
 * submitted. The submit can run inside the inherited transaction template. Both paths set
 * _JnlStatus to OK on success and share one error handler that logs, resolves a reject code and
 * rethrows, with no recovery step. aftAction runs last in every case.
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

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class EntryTrsWorkflow extends AbstractTrsWorkflow {

    /**
     * Chooses whether submit runs inside getTransactionTemplate(); false unless
     * setTransactionEnabled is called.
     */
    private boolean transactionEnabled = false;

    public void execute(final Context context) throws PeException {
        Action preAction = getAction("preAction", context);
        Action aftAction = getAction("aftAction", context);
        final Action mainAction = getAction("action", context);
        Action updateReentryAction = getAction("updateReentryAction", context);
        if (mainAction instanceof PlaceholderAction)
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId() });
        if (!(mainAction instanceof Submitable))
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId() });
        if (mainAction instanceof Preparable) {
            ((Preparable) mainAction).prepare(context);
        }
        if (preAction != null) {
            ((Executable) preAction).execute(context);
        }
        try {
            // The authorization check sits inside the try, so an error from authModel itself also
            // goes through the logging and rethrow below.
            if (authModel != null && authModel.checkAuthStatus(context)) {
                ((Executable) getAction("writeAuthQueueAction", context)).execute(context);
                if (updateReentryAction != null)
                    ((Executable) updateReentryAction).execute(context);
                if (notification != null)
                    notification.notify(context);
            } else {
                // On this path updateReentryAction runs before submit; on the auth path it runs
                // after the queue write.
                if (updateReentryAction != null)
                    ((Executable) updateReentryAction).execute(context);
                if (transactionEnabled) {
                    final Submitable submitable = (Submitable) mainAction;
                    getTransactionTemplate().execute(new TransactionCallback() {
                        public Object doInTransaction(TransactionStatus status) {
                            try {
                                submitable.submit(context);
                            } catch (PeException e) {
                                // The checked PeException leaves the callback as a
                                // PeRuntimeException with the same message key and arguments and
                                // the original's cause, and the handler rethrows it unchanged.
                                throw new PeRuntimeException(e.getMessageKey(), e.getCause(), e.getArgs());
                            }
                            return null;
                        }
                    });
                } else {
                    ((Submitable) mainAction).submit(context);
                }
            }
            context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
        } catch (Exception e) {
            log.error("writeAuthQueue or submit failed, dump context:" + context.getDataMap(), e);
            resolveRejectCode(e, context);
            if (e instanceof PeException)
                throw ((PeException) e);
            if (e instanceof PeRuntimeException)
                throw ((PeRuntimeException) e);
            // Any other exception type, for example a NullPointerException from an action, is
            // wrapped as ibserror.uncertain_trs_state with the original as its cause.
            throw new PeException("ibserror.uncertain_trs_state", e);
        } finally {
            if (aftAction != null)
                ((Executable) aftAction).execute(context);
        }
    }

    public void setTransactionEnabled(boolean transactionEnabled) {
        this.transactionEnabled = transactionEnabled;
    }
}
