package com.melvitix.pe.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * The first phase of a two-phase action, before the user confirms.
 */
public interface Preparable {
    void prepare(Context context) throws PeException;
}
