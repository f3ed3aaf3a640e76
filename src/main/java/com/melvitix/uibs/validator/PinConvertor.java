package com.melvitix.uibs.validator;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.ValidationException;

/**
 * Turns a password field as the page sent it into the form the host takes.
 */
public interface PinConvertor {
    /**
     * @param newPin the "pin" parameter of the field's validator
     */
    String convert(String name, String value, String newPin, Context ctx) throws ValidationException;
}
