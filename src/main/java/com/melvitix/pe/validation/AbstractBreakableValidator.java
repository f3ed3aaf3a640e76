package com.melvitix.pe.validation;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * A field validator that may end its field's validation: true skips the field's remaining
 * validators.
 */
public abstract class AbstractBreakableValidator {
    public abstract boolean validate(String name, Object value, Map params, String messageKey, Context context)
            throws ValidationException;

    protected ValidationException error(String messageKey, Object[] args) {
        return new ValidationException(messageKey, args);
    }
}
