/*
 * Base for templates whose parts are plain properties: each getter answers what its setter stored,
 * or null until it is set. getChain builds a new TemplateChain on each call, from the commands and
 * this template.
 */
package com.melvitix.pe.template;

import com.melvitix.pe.chain.Chain;
import com.melvitix.pe.chain.TemplateChain;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.support.TransactionTemplate;

/**
 * A template that is no Spring application object: its actions, commands, settings and
 * transaction template are set as properties.
 */
public abstract class AbstractTemplate implements Template {
    private Map actions;
    private List commands;
    private Map setting;
    private TransactionTemplate transactionTemplate;

    public Map getActions() {
        return actions;
    }

    public void setActions(Map actions) {
        this.actions = actions;
    }

    public Chain getChain() {
        return new TemplateChain(commands, this);
    }

    public void setCommands(List commands) {
        this.commands = commands;
    }

    protected Map getSetting() {
        return setting;
    }

    public void setSetting(Map setting) {
        this.setting = setting;
    }

    /**
     * There is no fallback lookup here: this answers null unless a transaction template was set.
     */
    protected TransactionTemplate getTransactionTemplate() {
        return transactionTemplate;
    }

    public void setTransactionTemplate(TransactionTemplate transactionTemplate) {
        this.transactionTemplate = transactionTemplate;
    }
}
