/*
 * Resolves a name to a Role; RolePool answers null for unknown names.
 */
package com.melvitix.pe.accesscontrol.rc.support;

import com.melvitix.pe.core.Role;

/**
 * Roles by name.
 */
public interface IRolePool {
    Role getRole(String name);
}
