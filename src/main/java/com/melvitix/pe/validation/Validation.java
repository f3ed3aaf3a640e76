package com.melvitix.pe.validation;

import com.melvitix.pe.core.Context;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The validation step: the transaction's field validators run in order on the data before its
 * chain. A validator's answer replaces the field's value; a breakable one that answers true ends
 * its field's validation; a ValidationException ends the transaction.
 */
public class Validation {

    public static void validate(Context context, List validators) throws ValidationException {
        if (validators == null) {
            return;
        }
        Set done = new HashSet();
        for (Iterator i = validators.iterator(); i.hasNext();) {
            FieldValidator v = (FieldValidator) i.next();
            String field = v.getField();
            if (done.contains(field)) {
                continue;
            }
            Object value = context.getData(field);
            if (v.getValidator() instanceof AbstractBreakableValidator) {
                if (((AbstractBreakableValidator) v.getValidator()).validate(field, value, v.getParams(),
                        v.getMessageKey(), context)) {
                    done.add(field);
                }
            } else {
                context.setData(field, ((AbstractValidator) v.getValidator()).validate(field, value,
                        v.getParams(), v.getMessageKey(), context));
            }
        }
    }
}
