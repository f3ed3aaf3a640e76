package com.melvitix.pe.core;

/**
 * A role made of other roles.
 */
public interface RoleGroup extends Role {
}
