/*
 * Two-phase action whose prepare phase does nothing, so all work happens in submit through the
 * inherited process method.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

public class IbsTwoPhaseAction extends AbstractTwoPhaseAction {

    public void prepare(Context context) throws PeException {}

    public void submit(Context context) throws PeException {
        process(context);
    }
}
