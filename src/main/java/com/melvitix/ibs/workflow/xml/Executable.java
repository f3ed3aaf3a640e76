package com.melvitix.ibs.workflow.xml;

import com.melvitix.pe.action.Action;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * <P>Description: 如果action是可执行的</P>
 */
public class Executable extends AbstractAction {

    /**
     * The named action must implement com.melvitix.pe.action.Executable.
     */
    void internal(Action action, Context ctx) throws PeException {
        ((com.melvitix.pe.action.Executable) action).execute(ctx);
    }

}
