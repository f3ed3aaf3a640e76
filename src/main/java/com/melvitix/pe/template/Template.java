package com.melvitix.pe.template;

import com.melvitix.pe.chain.Chain;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

/**
 * Runs a whole transaction.
 */
public interface Template {
    void execute(Context context) throws PeException;

    /**
     * The template's own actions by slot name.
     */
    Map getActions();

    /**
     * The template's commands, ending with the template.
     */
    Chain getChain();
}
