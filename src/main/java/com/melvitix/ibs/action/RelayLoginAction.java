/*
 * Logs a user in through a relay. execute runs the prepare hook, relays the context over the
 * transport and takes the returned user and session id. It attaches the session id and the
 * request's RelayInstanceId to that user. Finally it runs the initUser hook and installs the user
 * in the context.
 */
package com.melvitix.ibs.action;

import com.melvitix.ibs.RelaySessionIdInterface;
import com.melvitix.ibs.util.TrsRelayUtil;
import com.melvitix.pe.action.AbstractExecutableAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.Transport;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 自身不会调用AbstractIbsAction的任何方法，需要定制。
 * 
 */
public class RelayLoginAction extends AbstractExecutableAction {
    protected Log logger = LogFactory.getLog(this.getClass());

    private Transport transport;

    protected void prepare(Context context) throws PeException {
    }

    /**
     * Empty hook that runs after the relay ids are set and before the user is installed, so
     * subclasses can finish setting up the user.
     */
    protected void initUser(Context context, User user) throws PeException {
    }

    public void execute(Context context) throws PeException {
        prepare(context);

        Map rs = TrsRelayUtil.relay(context, transport);

        // The relayed user must implement RelaySessionIdInterface, or the casts below fail.
        User user = (User) rs.get("user");
        String sessionId = (String) rs.get("SessionId");
        ((RelaySessionIdInterface) user).setRelaySessionId(sessionId);
        ((RelaySessionIdInterface) user).setRelayInstanceId((String) context.getData("RelayInstanceId"));

        initUser(context, user);

        context.setUser(user);
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

}
