/*
 * Action whose execute does nothing, for places where a step must exist but has no work to do.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

public class DummyAction implements Action, Executable {
    public void execute(Context context) throws PeException {
    }
}
