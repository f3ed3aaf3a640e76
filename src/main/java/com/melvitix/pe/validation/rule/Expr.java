package com.melvitix.pe.validation.rule;

import java.util.Map;

/**
 * An expression evaluated on a root object, with the map's entries as variables.
 */
public interface Expr {
    Object getValue(String expression, Map variables, Object root);
}
