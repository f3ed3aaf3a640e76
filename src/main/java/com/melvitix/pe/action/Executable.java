/*
 * Runs an action's work on the context, reporting failure as PeException.
 */
package com.melvitix.pe.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * A single-phase action.
 */
public interface Executable {
    void execute(Context context) throws PeException;
}
