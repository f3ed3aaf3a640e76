package com.melvitix.pe.service.comm;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * Tells someone that a transaction reached a step.
 */
public interface Notification {
    void notify(Context context) throws PeException;
}
