/*
 * One method: rollback receives the context and may throw PeException.
 */
package com.melvitix.pe.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * Compensates a failed submit.
 */
public interface BackwardRecoverable {
    void rollback(Context context) throws PeException;
}
