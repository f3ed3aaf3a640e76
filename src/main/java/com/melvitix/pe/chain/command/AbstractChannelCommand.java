/*
 * Forwards every execute call unchanged to channelExecute, so the subclass's boolean decides
 * whether the chain stops.
 */
package com.melvitix.pe.chain.command;

import com.melvitix.pe.chain.Command;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A command of the channel's chain: its subclass does the work in channelExecute.
 */
public abstract class AbstractChannelCommand implements Command {
    /**
     * Named after the runtime subclass, so each command logs under its own class.
     */
    protected Log logger = LogFactory.getLog(getClass());

    public boolean execute(Context context, Map parameters) throws PeException {
        return channelExecute(context, parameters);
    }

    protected abstract boolean channelExecute(Context context, Map parameters) throws PeException;
}
