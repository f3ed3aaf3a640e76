package com.melvitix.pe.validation.rule;

import java.util.Map;

/**
 * An expression evaluated on a root object, with the map's entries as variables.
 */
public interface Expr {
    Object getValue(String expression, Map variables, Object root);

    /**
     * Writes the value to the property the expression names on root.
     */
    void setValue(String expression, Object root, Object value);
}
