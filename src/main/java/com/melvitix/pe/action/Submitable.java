/*
 * Commits an action's work on the context; failures surface as PeException.
 */
package com.melvitix.pe.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * The commit phase.
 */
public interface Submitable {
    void submit(Context context) throws PeException;
}
