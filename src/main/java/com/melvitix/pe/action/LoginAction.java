/*
 * Logs a user in with one execute call. The user manager resolves the user from the context, and
 * the failure list may refuse a delayed user. On success the user's failure entry is cleared and
 * the user is set on the context. When a registry is configured, a fresh online entry is added.
 * Both lists are optional; without them only the lookup and the setting of the user happen.
 */
package com.melvitix.pe.action;

import com.melvitix.pe.accesscontrol.DelayControlResourceList;
import com.melvitix.pe.accesscontrol.ResourceList;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItem;
import com.melvitix.pe.accesscontrol.lc.UserRegistryItemImpl;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.core.AbstractUser;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.core.UserManager;
import com.melvitix.pe.validation.ValidationException;

/**
 * The counterpart of LogoutAction: puts the user the user manager finds on the context, unless
 * the failure list delays the user, with the client certificate of the request, clears the user's
 * failures and registers the user online.
 */
public class LoginAction extends AbstractExecutableAction {
    private UserManager userManager;
    private DelayControlResourceList failureResourceList;
    private ResourceList onlineUserRegistry;

    public void execute(Context context) throws PeException {
        User user = userManager.getUser(context);
        if (user == null) {
            throw new ValidationException("validation.login_failed");
        }
        // The delay check runs before the context's user is set, so a refused user leaves the
        // context as it was.
        if (failureResourceList != null) {
            if (failureResourceList.isDelayed(user.getUniqueId())) {
                throw new ValidationException("validation.user_locked");
            }
            // Failures are cleared only after the delay check has passed.
            failureResourceList.remove(user.getUniqueId());
        }
        if (user instanceof AbstractUser) {
            ((AbstractUser) user).setClientCertificate(CsiiUtils.getClientCertificate(context, null));
        }
        context.setUser(user);
        if (onlineUserRegistry != null) {
            UserRegistryItem item = new UserRegistryItemImpl();
            // Starts at 1; when the registry is a DelayControlResourceList and the user is already
            // listed, add raises it to the old count plus one, so a second login while online
            // reads 2.
            item.setCounter(1);
            item.setAccessDate(System.currentTimeMillis());
            item.setUser(user);
            item.setClientInfo(context.getClientInfo());
            onlineUserRegistry.add(user.getUniqueId(), item);
        }
    }

    public void setUserManager(UserManager userManager) {
        this.userManager = userManager;
    }

    public void setFailureResourceList(DelayControlResourceList failureResourceList) {
        this.failureResourceList = failureResourceList;
    }

    public void setOnlineUserRegistry(ResourceList onlineUserRegistry) {
        this.onlineUserRegistry = onlineUserRegistry;
    }
}
