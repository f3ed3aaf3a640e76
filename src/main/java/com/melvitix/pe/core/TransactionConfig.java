package com.melvitix.pe.core;

import com.melvitix.pe.template.Template;

import java.util.Map;

/**
 * A transaction: a Spring bean named by the transaction id, with the template that runs it, the
 * actions it puts in the template's slots and its settings ("view" names its page).
 */
public class TransactionConfig {
    private Template template;
    private Map actions;
    private Map setting;

    public Template getTemplate() {
        return template;
    }

    public void setTemplate(Template template) {
        this.template = template;
    }

    public Map getActions() {
        return actions;
    }

    public void setActions(Map actions) {
        this.actions = actions;
    }

    public Map getSetting() {
        return setting;
    }

    public void setSetting(Map setting) {
        this.setting = setting;
    }
}
