package com.melvitix.pe.transform;

/**
 * Renders data (with context, which may be null) into another form, e.g. the bytes of a message.
 */
public interface Formatter {
    Object format(Object source, Object context) throws TransformException;
}
