package com.melvitix.pe.validation;

import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.ValidationMessage;

public class ValidationRuntimeException extends PeRuntimeException implements ValidationMessage {
    public ValidationRuntimeException(String messageKey) {
        super(messageKey);
    }

    public ValidationRuntimeException(String messageKey, Object[] args) {
        super(messageKey, args);
    }

    public ValidationRuntimeException(String messageKey, Throwable cause) {
        super(messageKey, cause);
    }

    public ValidationRuntimeException(String messageKey, Throwable cause, Object[] args) {
        super(messageKey, cause, args);
    }
}
