package com.melvitix.pe.accesscontrol.rc.support;

import com.melvitix.pe.core.Role;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The products (SimpleTrsGroupRole) by name; transactions can be added to a product while the
 * program runs.
 */
public class RolePool implements IRolePool {
    private final Map roles = new HashMap();

    public synchronized void setRoles(List list) {
        roles.clear();
        for (Iterator i = list.iterator(); i.hasNext();) {
            SimpleTrsGroupRole role = (SimpleTrsGroupRole) i.next();
            roles.put(role.getName(), role);
        }
    }

    /**
     * Null for an unknown name.
     */
    public synchronized Role getRole(String name) {
        return (Role) roles.get(name);
    }

    /**
     * Adds the transaction role to the product, which is created when it is missing.
     */
    public synchronized void addRole2RoleGroup(String groupName, Role role) {
        SimpleTrsGroupRole group = (SimpleTrsGroupRole) roles.get(groupName);
        if (group == null) {
            group = new SimpleTrsGroupRole();
            group.setName(groupName);
            roles.put(groupName, group);
        }
        List transactions = new ArrayList(group.getRoles());
        transactions.add(((TransactionRole) role).getName());
        group.setRoles(transactions);
    }

    /**
     * Whether one of the roles implies the other.
     */
    public static boolean isRelated(Role a, Role b) {
        return a.implies(b) || b.implies(a);
    }
}
