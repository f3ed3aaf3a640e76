package com.melvitix.pe.chain;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

/**
 * One step of a request's chain. Answering true ends the chain; false goes on.
 */
public interface Command {
    boolean execute(Context context, Map parameters) throws PeException;
}
