package com.melvitix.pe.transform;

/**
 * Reads data (with context, which may be null) back from another form.
 */
public interface Parser {
    Object parse(Object source, Object context) throws TransformException;
}
