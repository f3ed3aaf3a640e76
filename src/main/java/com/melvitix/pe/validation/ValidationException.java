package com.melvitix.pe.validation;

import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.ValidationMessage;

/**
 * A rejected input or request (journal status "2").
 */
public class ValidationException extends PeException implements ValidationMessage {
    private String defaultMessage;

    public ValidationException(String messageKey) {
        super(messageKey);
    }

    public ValidationException(String messageKey, Object[] args) {
        super(messageKey, args);
    }

    public ValidationException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }

    /**
     * The text shown when the message key has no message.
     */
    public String getDefaultMessage() {
        return defaultMessage;
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }
}
