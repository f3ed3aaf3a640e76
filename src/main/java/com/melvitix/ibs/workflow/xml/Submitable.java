package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * <P>Description: 如果action是提交型的</P>
 */
public class Submitable extends AbstractAction {

    /**
     * The named action must implement com.melvitix.pe.action.Submitable; submit is called, not
     * execute.
     */
    void internal(Action action, Context ctx) throws PeException {
        ((com.melvitix.pe.action.Submitable) action).submit(ctx);
    }

}
