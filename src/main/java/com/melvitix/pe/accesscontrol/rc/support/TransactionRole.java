package com.melvitix.pe.accesscontrol.rc.support;

import com.melvitix.pe.core.Role;

/**
 * The right to run one transaction, named by its id.
 */
public class TransactionRole implements Role {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean implies(Role role) {
        return role instanceof TransactionRole && name.equals(((TransactionRole) role).getName());
    }
}
