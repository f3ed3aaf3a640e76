package com.melvitix.pe.validation;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * A field validator: it answers the field's value to go on with, or throws.
 */
public abstract class AbstractValidator {
    /**
     * @param name the field, perhaps dotted ("a.b.amount")
     * @param params the validator's parameters for this field, or null
     * @param messageKey the key of the error to raise
     */
    public abstract Object validate(String name, Object value, Map params, String messageKey, Context context)
            throws ValidationException;

    protected ValidationException error(String messageKey, Object[] args) {
        return new ValidationException(messageKey, args);
    }
}
