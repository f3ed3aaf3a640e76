package com.melvitix.pe.chain;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.template.Template;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A template's chain: its commands in order, then the template itself, unless a command ended
 * the chain by answering true.
 */
public class TemplateChain implements Chain {
    private final List commands;
    private final Template template;

    public TemplateChain(List commands, Template template) {
        this.commands = commands;
        this.template = template;
    }

    public boolean execute(Context context, Map parameters) throws PeException {
        if (commands != null) {
            for (Iterator i = commands.iterator(); i.hasNext();) {
                if (((Command) i.next()).execute(context, parameters)) {
                    return true;
                }
            }
        }
        template.execute(context);
        return false;
    }
}
