/*
 * Every constructor leads to the four-argument one, which also hands the key to Exception as its
 * message, so getMessage() returns the raw key, not a formatted text; args and cause stay null
 * when not given.
 */
package com.melvitix.pe.core;

/**
 * The framework's checked exception: a message key of messages.properties and its arguments.
 */
public class PeException extends Exception {
    private String messageKey;
    private Object[] args;

    public PeException(String messageKey) {
        this(messageKey, null, null);
    }

    public PeException(String messageKey, Object[] args) {
        this(messageKey, null, args);
    }

    public PeException(String messageKey, Throwable cause) {
        this(messageKey, cause, null);
    }

    public PeException(String messageKey, Throwable cause, Object[] args) {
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
