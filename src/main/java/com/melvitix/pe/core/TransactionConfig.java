package com.melvitix.pe.core;

import com.melvitix.pe.template.Template;

import java.util.List;
import java.util.Map;

/**
 * A transaction: a Spring bean named by the transaction id, with the template that runs it, the
 * actions it puts in the template's slots, its settings ("view" names its page) and the
 * validators of its fields.
 */
public class TransactionConfig {
    private Template template;
    private Map actions;
    private Map setting;
    private List validators;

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

    /**
     * The field validators (pe.validation.FieldValidator) that check the data before the chain.
     */
    public List getValidators() {
        return validators;
    }

    public void setValidators(List validators) {
        this.validators = validators;
    }
}
