/*
 * Validator that hands a PIN field to the injected PinConvertor and returns the converted value in
 * place of the submitted one.
 */
package com.melvitix.uibs.validator;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.validation.AbstractValidator;
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

public class PinValidator extends AbstractValidator {
    private PinConvertor pinConvertor;

    @Override
    public Object validate(String name, Object value, Map params, String key, Context ctx) throws ValidationException {
        // The optional pin parameter is forwarded as the converter's newPin argument.
        String newPin = (String) params.get("pin");
        return pinConvertor.convert(name, (String) value, newPin, ctx);
    }

    public void setPinConvertor(PinConvertor pinConvertor) {
        this.pinConvertor = pinConvertor;
    }
}
