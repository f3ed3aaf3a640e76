package com.melvitix.pe.validation;

import java.util.Map;

/**
 * One validator of a transaction's field, with its parameters and the key of its error.
 */
public class FieldValidator {
    private String field;
    private Object validator;
    private Map params;
    private String messageKey = "validation.invalid_field";

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public Object getValidator() {
        return validator;
    }

    public void setValidator(Object validator) {
        this.validator = validator;
    }

    public Map getParams() {
        return params;
    }

    public void setParams(Map params) {
        this.params = params;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public void setMessageKey(String messageKey) {
        this.messageKey = messageKey;
    }
}
