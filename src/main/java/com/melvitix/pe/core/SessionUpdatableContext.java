package com.melvitix.pe.core;

/**
 * A context whose session attributes can be written.
 */
public interface SessionUpdatableContext extends Context {
    void setSessionAttribute(String name, Object value);

    void removeSessionAttribute(String name);
}
