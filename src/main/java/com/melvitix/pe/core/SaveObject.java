package com.melvitix.pe.core;

import java.io.Serializable;

/**
 * Wraps a data value that is kept for the next request of the same page.
 */
public class SaveObject implements Serializable {
    private Object value;

    public SaveObject(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public String toString() {
        return String.valueOf(value);
    }
}
