/*
 * Declares paired parse and format operations, each acting on a shared Context and able to fail
 * with PeException.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

public interface DummyKeyConverter {
    void parse(Context context) throws PeException;
    void format(Context context) throws PeException;
}
