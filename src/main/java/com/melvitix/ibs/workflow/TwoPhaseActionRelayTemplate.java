/*
 * Runs one of two phases of a relayed action, chosen by the actionmethod value in the context:
 * "prepare" only prepares the main action, while "submit" runs the pre-action, submit and
 * aftAction. Any other value is rejected with invalid_action_method.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Constants;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.Preparable;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

public class TwoPhaseActionRelayTemplate extends AbstractTrsWorkflow {

    public void execute(Context context) throws PeException {
        // actionmethod must be present in the context, and the match is case sensitive, so
        // "Submit" is rejected.
        String actionMethod = (String) context.getData("actionmethod");
        if (actionMethod.equals("prepare")) {
            // Prepare is skipped silently when the action is not Preparable, and no pre- or
            // after-action runs in this phase.
            Action action = getAction("action", context);
            if (action instanceof Preparable)
                ((Preparable) action).prepare(context);
        } else if (actionMethod.equals("submit")) {
            submit(context);
        } else {
            throw new PeException("invalid_action_method");
        }
    }

    public void submit(Context context) throws PeException {
        Action preAction = getAction("preAction", context);
        Action aftAction = getAction("aftAction", context);
        final Action mainAction = getAction("action", context);
        if (preAction != null)
            ((Executable) preAction).execute(context);
        try {
            ((Submitable) mainAction).submit(context);
            context.setData("_JnlStatus", Constants.JNL_STATUS_OK);
        } catch (Exception e) {
            log.error("submit failed, dump context:" + context.getDataMap(), e);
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
}
