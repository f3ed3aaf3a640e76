/*
 * Extends RoleGroup and IRolePool with a product-id lookup by trs code and adding a role under an
 * id.
 */
package com.melvitix.ibs;

import com.melvitix.pe.accesscontrol.rc.support.IRolePool;
import com.melvitix.pe.core.Role;
import com.melvitix.pe.core.RoleGroup;

/**
 * Jdbc
 */
public interface IJdbcTrsGroupRole extends RoleGroup, IRolePool {
    public String getProductIdByTrsCode(String trsCodeId);
    public void addRole2RoleGroup(String id, Role role);
}
