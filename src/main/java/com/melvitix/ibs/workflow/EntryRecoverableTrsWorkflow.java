/*
 * Runs an entry transaction that either queues it for authorization or submits it, and rolls back
 * a failed submit through a separate recovery context. The main action must be Submitable; it is
 * prepared, then the optional pre-action runs, then authModel decides between writing to the auth
 * queue and submitting, optionally inside the inherited transaction template. A failed submit
 * other than a ValidationException is not rethrown; if the action is BackwardRecoverable, its
 * rollback runs on a fresh context that carries the failed journal number and timestamp. The
 * resulting journal status is copied back, and _SubmitFlag and _JnlStatus record which path ran
 * and how it ended.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.BackwardRecoverable;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.ValidationException;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

public class EntryRecoverableTrsWorkflow extends AbstractTrsWorkflow {

    /**
     * When true, submit and rollback each run in a callback through getTransactionTemplate();
     * false unless setTransactionEnabled is called.
     */
    private boolean transactionEnabled = false;

    public void execute(final Context context) throws PeException {
        Action preAction = getAction("preAction", context);
        Action aftAction = getAction("aftAction", context);
        Action preRecoveryAction = getAction("preRecoveryAction", context);
        Action aftRecoveryAction = getAction("aftRecoveryAction", context);
        Action updateReentryAction = getAction("updateReentryAction", context);
        final Action mainAction = getAction("action", context);
        // A placeholder or a non-Submitable main action fails before any action runs, with the
        // class name and transaction id as message arguments.
        if (mainAction instanceof PlaceholderAction)
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId() });
        if (!(mainAction instanceof Submitable))
            throw new PeException("system.placeholders_error", new Object[] { this.getClass().getName(), context.getTransactionId() });
        if (mainAction instanceof Preparable) {
            ((Preparable) mainAction).prepare(context);
        }
        if (preAction != null)
            ((Executable) preAction).execute(context);
        // Set false before the authorization check so the auth queue path reports that no submit
        // happened; the submit path overwrites it with true.
        context.setData("_SubmitFlag", Boolean.FALSE);
        // If authorization is required, the transaction is only written to the auth queue and
        // never submitted, and this branch returns without any recovery. Its failures are logged,
        // resolved to a reject code and rethrown, with other exception types wrapped as
        // ibserror.uncertain_trs_state.
        if (authModel != null && authModel.checkAuthStatus(context)) {
            try {
                ((Executable) getAction("writeAuthQueueAction", context)).execute(context);
                if (updateReentryAction != null)
                    ((Executable) updateReentryAction).execute(context);
                context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
                if (notification != null)
                    notification.notify(context);
            } catch (Exception e) {
                log.error("writeAuthQueue failed, dump context:" + context.getDataMap(), e);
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
            return;
        }
        context.setData("_SubmitFlag", Boolean.TRUE);
        try {
            if (updateReentryAction != null)
                ((Executable) updateReentryAction).execute(context);
            if (transactionEnabled) {
                final Submitable submitable = (Submitable) mainAction;
                // The callback cannot throw the checked PeException, so it is rethrown as
                // PeRuntimeException carrying the original, which the catch below takes back.
                getTransactionTemplate().execute(new TransactionCallback() {
                    public Object doInTransaction(TransactionStatus status) {
                        try {
                            submitable.submit(context);
                        } catch (PeException e) {
                            throw new PeRuntimeException(e.getMessageKey(), e, e.getArgs());
                        }
                        return null;
                    }
                });
            } else {
                ((Submitable) mainAction).submit(context);
            }
            // Status OK is set only after submit returns, and the return still runs aftAction in
            // the finally block first.
            context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
            return;
        } catch (Exception e) {
            // Unwrapping restores the PeException that the callback wrapped, so the reject code
            // and the ValidationException test work on what submit threw rather than on the
            // wrapper.
            if (e instanceof PeRuntimeException && e.getCause() instanceof PeException)
                e = (PeException) e.getCause();
            resolveRejectCode(e, context);
            // A validation failure ends the call quietly after aftAction, with no rollback and no
            // exception for the caller.
            if (e instanceof ValidationException) {
                return;
            }
            // any other submit failure falls through to the backward recovery below
        } finally {
            if (aftAction != null)
                ((Executable) aftAction).execute(context);
        }
        // Any other submit failure is swallowed here; an action that cannot roll back simply
        // returns, leaving _JnlStatus as the failure handling left it.
        if (!(mainAction instanceof BackwardRecoverable))
            return;
        // Recovery runs on a new context seeded only with the user, the failed journal number
        // (_JnlNo stored as _LastJnlNo) and the original transaction timestamp.
        final Context recoveryContext = new ContextImpl(null);
        recoveryContext.setUser(context.getUser());
        recoveryContext.setData("_LastJnlNo", context.getData("_JnlNo"));
        recoveryContext.setData("_LastTrsTimestamp", context.getTimestamp());
        if (preRecoveryAction != null)
            ((Executable) preRecoveryAction).execute(recoveryContext);
        try {
            if (transactionEnabled) {
                final BackwardRecoverable recoverable = (BackwardRecoverable) mainAction;
                getTransactionTemplate().execute(new TransactionCallback() {
                    public Object doInTransaction(TransactionStatus status) {
                        try {
                            recoverable.rollback(recoveryContext);
                        } catch (PeException e) {
                            // This wrapper carries the PeException's cause, and the catch below
                            // does not unwrap it, so a rollback PeException reaches the caller as
                            // a PeRuntimeException.
                            throw new PeRuntimeException(e.getMessageKey(), e.getCause(), e.getArgs());
                        }
                        return null;
                    }
                });
            } else {
                ((BackwardRecoverable) mainAction).rollback(recoveryContext);
            }
            // The rollback's journal status becomes the original context's status, and aftAction
            // then runs a second time, now after recovery.
            context.setData("_JnlStatus", recoveryContext.getData("_JnlStatus"));
            if (aftAction != null)
                ((Executable) aftAction).execute(context);
        } catch (Exception e) {
            // The reject code is resolved into the recovery context, not into the given context.
            resolveRejectCode(e, recoveryContext);
            if (e instanceof PeException)
                throw ((PeException) e);
            if (e instanceof PeRuntimeException)
                throw ((PeRuntimeException) e);
            throw new PeException("ibserror.uncertain_trs_state", e);
        } finally {
            // aftRecoveryAction runs on the recovery context whether the rollback succeeded or
            // failed.
            if (aftRecoveryAction != null)
                ((Executable) aftRecoveryAction).execute(recoveryContext);
        }
    }

    public void setTransactionEnabled(boolean transactionEnabled) {
        this.transactionEnabled = transactionEnabled;
    }
}
