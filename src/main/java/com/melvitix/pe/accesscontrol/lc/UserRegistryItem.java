package com.melvitix.pe.accesscontrol.lc;

import com.melvitix.pe.accesscontrol.DelayControlItem;
import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.User;

/**
 * A user's entry: local to this instance or copied from another one.
 */
public interface UserRegistryItem extends DelayControlItem {
    void setUser(User user);

    void setClientInfo(ClientInfo clientInfo);

    boolean isLocalUser();

    void setLocalUser(boolean localUser);

    String getInstanceId();

    void setInstanceId(String instanceId);
}
