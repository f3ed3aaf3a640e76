package com.melvitix.pe.accesscontrol.rc.support;

import com.melvitix.pe.core.Role;
import com.melvitix.pe.core.RoleGroup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A product: a named group of transaction ids; it implies the roles of those transactions. A
 * group that names other groups (a user's role: its products) implies those groups.
 */
public class SimpleTrsGroupRole implements RoleGroup, Serializable {
    private String name;
    private List roles = new ArrayList();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getRoles() {
        return roles;
    }

    /**
     * The transaction ids (Strings) of the product.
     */
    public void setRoles(List roles) {
        this.roles = roles;
    }

    public boolean implies(Role role) {
        if (role instanceof SimpleTrsGroupRole) {
            return roles.contains(((SimpleTrsGroupRole) role).getName());
        }
        return role instanceof TransactionRole && roles.contains(((TransactionRole) role).getName());
    }
}
