package com.melvitix.pe.action;

/**
 * Marks a bean that can fill an action slot of a template.
 */
public interface Action {
}
