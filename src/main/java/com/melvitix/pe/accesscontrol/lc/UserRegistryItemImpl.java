/*
 * Holds one user's registry entry as plain fields: the counter and access date that
 * DelayControlResourceList reads for counting and expiry, the user and client info, and where the
 * entry comes from.
 */
package com.melvitix.pe.accesscontrol.lc;

import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.User;

public class UserRegistryItemImpl implements UserRegistryItem {
    private int counter;
    private long accessDate;
    private User user;
    private ClientInfo clientInfo;
    /**
     * A new item counts as local until setLocalUser(false) marks it as copied from another
     * instance.
     */
    private boolean localUser = true;
    private String instanceId;

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public long getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(long accessDate) {
        this.accessDate = accessDate;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public boolean isLocalUser() {
        return localUser;
    }

    public void setLocalUser(boolean localUser) {
        this.localUser = localUser;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
