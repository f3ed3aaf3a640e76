package com.melvitix.pe.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * Rebuilds the data a page needs when it is loaded.
 */
public interface PageLoader {
    void init(Context context) throws PeException;
}
