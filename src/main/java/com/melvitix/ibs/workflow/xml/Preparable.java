package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * <P>Description: 如果action是可准备的</P>
 */
public class Preparable extends AbstractAction {

    /**
     * The named action must implement com.melvitix.pe.action.Preparable; prepare is called, not
     * execute.
     */
    void internal(Action action, Context ctx) throws PeException {
        ((com.melvitix.pe.action.Preparable) action).prepare(ctx);
    }

}
