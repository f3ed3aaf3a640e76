package com.melvitix.pe.transform;

import com.melvitix.pe.core.PeException;

/**
 * Data that could not be formatted or parsed.
 */
public class TransformException extends PeException {
    public TransformException(String messageKey, Object[] args) {
        super(messageKey, args);
    }

    public TransformException(String messageKey, Throwable cause) {
        super(messageKey, cause, new Object[]{String.valueOf(cause)});
    }
}
