package com.melvitix.pe.validation;

/**
 * The host rejected the request: the arguments are its message and its journal number.
 */
public class RemoteRejectException extends ValidationException {
    public RemoteRejectException(String messageKey, String message, String remoteJnlNo) {
        super(messageKey, new Object[]{message, remoteJnlNo});
    }

    public RemoteRejectException(String messageKey, Object[] args) {
        super(messageKey, args);
    }
}
