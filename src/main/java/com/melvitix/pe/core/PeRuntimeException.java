package com.melvitix.pe.core;

/**
 * The unchecked twin of PeException, used where no checked exception may pass (transaction
 * callbacks, methods without throws).
 */
public class PeRuntimeException extends RuntimeException {
    private String messageKey;
    private Object[] args;

    public PeRuntimeException(String messageKey) {
        this(messageKey, null, null);
    }

    public PeRuntimeException(String messageKey, Object[] args) {
        this(messageKey, null, args);
    }

    public PeRuntimeException(String messageKey, Throwable cause) {
        this(messageKey, cause, null);
    }

    public PeRuntimeException(String messageKey, Throwable cause, Object[] args) {
        super(messageKey, cause);
        this.messageKey = messageKey;
        this.args = args;
    }

    public String getMessageKey() {
        return messageKey;
    }

    public Object[] getArgs() {
        return args;
    }
}
