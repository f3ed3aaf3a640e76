/*
 * Signals that the other side could not be reached; each constructor passes a message key, and
 * optionally a cause and message arguments, on to PeException.
 */
package com.melvitix.pe.service.comm;

import com.melvitix.pe.core.PeException;

/**
 * A failure to reach the other side (journal status "1").
 */
public class CommunicationException extends PeException {
    public CommunicationException(String messageKey) {
        super(messageKey);
    }

    public CommunicationException(String messageKey, Object[] args) {
        super(messageKey, args);
    }

    public CommunicationException(String messageKey, Throwable cause, Object[] args) {
        super(messageKey, cause, args);
    }
}
