/*
 * Runs both phases of a two-phase transaction by relaying them through a Transport. prepare and
 * submit each send the whole data map, tagged with the transaction id, the phase name and user
 * details. The reply replaces the context's data map, and a reply that names an exception is
 * rethrown here as an exception. Any other failure is logged with the data map and surfaced as a
 * PeException with code ibserror.uncertain_trs_state.
 */
package com.melvitix.ibs.action;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.RelaySessionIdInterface;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.Transport;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * BASE TWO PHASE TRANSACTION, 用于描述relay Action
 * 
 */

public class IbsTwoPhaseRelayAction extends IbsTwoPhaseAction {
    private Transport transport;

    public void prepare(Context context) throws PeException {
        execute(context, "prepare");
    }

    public void submit(Context context) throws PeException {
        execute(context, "submit");
    }

    protected void execute(Context context, String actionmethod) throws PeException {
        try {
            Map dataMap = context.getDataMap();
            dataMap.put("transactionId", context.getTransactionId());
            dataMap.put("actionmethod", actionmethod);

            // The relay session id is sent only for users that carry one, and the CIF number only
            // for an IbsUser that has a CIF.
            User user = context.getUser();
            if (user != null) {
                if (user instanceof RelaySessionIdInterface) {
                    String sessionId = ((RelaySessionIdInterface) user).getRelaySessionId();
                    if (sessionId != null) {
                        dataMap.put("SessionId", sessionId);
                    }
                }
                dataMap.put("_UserId", user.getUserId());
                if (user instanceof IbsUser) {
                    Cif cif = ((IbsUser) user).getCif();
                    if (cif != null) {
                        dataMap.put("_CifNo", cif.getId());
                    }
                }
            }
            Map data = (Map) transport.submit(dataMap);
            // The reply is installed before the exception check, so after a remote error the
            // context already holds the reply data.
            context.setDataMap(data);

            String exceptionName = (String) data.get("ExceptionName");
            if (exceptionName != null) {
                String messageCode = (String) data.get("MessageCode");
                if (messageCode == null)
                    messageCode = "";

                // With ExceptionArgs, the named class is built through its (String, Object[])
                // constructor and must be a PeException subtype, or the cast fails and falls into
                // the generic branch below. Without arguments, a plain PeException carrying the
                // message code is thrown instead.
                Class exceptionClass = Class.forName(exceptionName);

                Object[] exceptionArgs = (Object[]) data.get("ExceptionArgs");
                if (exceptionArgs != null) {
                    Constructor con = exceptionClass.getConstructor(new Class[] { String.class, Object[].class });
                    throw (PeException) con.newInstance(messageCode, exceptionArgs);
                } else {
                    throw new PeException(messageCode);
                }
            }
        } catch (Exception e) {
            // PeExceptions thrown above also pass through here, so they are logged and then
            // rethrown unchanged.
            log.error("submit failed, dump context:" + context.getDataMap(), e);
            if (e instanceof PeException)
                throw (PeException) e;
            if (e instanceof PeRuntimeException)
                throw (PeRuntimeException) e;

            throw new PeException("ibserror.uncertain_trs_state", e);
        }
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }
}
