package com.melvitix.pe.action;

import com.melvitix.pe.accesscontrol.ResourceList;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;

/**
 * Ends the user's login: writes the access log while the user is still on the context, drops the
 * user from the online registry and takes the user off the context, which ends the session.
 */
public class LogoutAction extends AbstractExecutableAction {
    private ResourceList onlineUserRegistry;

    public void execute(Context context) throws PeException {
        User user = context.getUser();
        if (user == null) {
            return;
        }
        writeAccessLog(context);
        if (onlineUserRegistry != null) {
            onlineUserRegistry.remove(user.getUniqueId());
        }
        context.setUser(null);
    }

    /**
     * Writes access results to audit log.
     */
    protected void writeAccessLog(Context context) throws PeException {
    }

    public void setOnlineUserRegistry(ResourceList onlineUserRegistry) {
        this.onlineUserRegistry = onlineUserRegistry;
    }
}
