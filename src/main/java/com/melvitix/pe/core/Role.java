/*
 * A role that can tell whether it implies another role.
 */
package com.melvitix.pe.core;

public interface Role {
    boolean implies(Role role);
}
