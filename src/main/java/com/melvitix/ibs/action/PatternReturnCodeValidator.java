/*
 * Checks a host reply map: the value under keyName must fully match the configured pattern.
 * Otherwise it throws a ValidationException keyed by errorKeyPrefix plus that value, so prefix
 * host. and code E01 give host.E01. When messageKeyName is set, the reply's message is passed as
 * the exception argument. enableDefaultMessage also sets a default message, which is the reply
 * message if present, else the key itself.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.common.util.regex.Pattern;
import com.melvitix.pe.validation.ValidationException;

import java.util.Map;

public class PatternReturnCodeValidator implements ReturnCodeValidator {
    private Pattern pattern;

    private String keyName;

    private String messageKeyName;

    private String errorKeyPrefix = "host.";

    private boolean enableDefaultMessage = false;

    /**
     * A null reply is rejected first; pattern and keyName must be configured before check is
     * called.
     */
    public void check(Object data) throws ValidationException {
        if (data == null)
            throw new ValidationException("ibserror.input_object_is_null");

        Map map = (Map) data;
        String ec = (String) map.get(keyName);
        if (pattern.matcher(ec).matches()) {
            // success
        } else {
            if (enableDefaultMessage) {
                if (messageKeyName != null) {
                    String message = (String) map.get(messageKeyName);
                    ValidationException ve = new ValidationException(errorKeyPrefix + ec, new Object[] { message });
                    if (message != null)
                        ve.setDefaultMessage(message);
                    else
                        ve.setDefaultMessage(errorKeyPrefix + ec);
                    throw ve;
                } else {
                    ValidationException exception = new ValidationException(errorKeyPrefix + ec);
                    exception.setDefaultMessage(errorKeyPrefix + ec);
                    throw exception;
                }
            } else {
                if (messageKeyName != null) {
                    String message = (String) map.get(messageKeyName);
                    throw new ValidationException(errorKeyPrefix + ec, new Object[] { message });
                } else
                    throw new ValidationException(errorKeyPrefix + ec);
            }
        }
    }

    /**
     * The expression is compiled once here and reused for every check.
     */
    public void setPattern(String exp) {
        this.pattern = Pattern.compile(exp);
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public void setErrorKeyPrefix(String errorKeyPrefix) {
        this.errorKeyPrefix = errorKeyPrefix;
    }

    public void setMessageKeyName(String messageKeyName) {
        this.messageKeyName = messageKeyName;
    }

    public void setEnableDefaultMessage(boolean enableDefaultMessage) {
        this.enableDefaultMessage = enableDefaultMessage;
    }
}
