/*
 * Relays a transaction to a remote side through transport, sending the context's data map as the
 * request after adding the transaction id and user identity. The response map then replaces the
 * context data. A response that names an exception is turned back into a thrown exception, so
 * remote failures go through the same logging, reject-code and rethrow handling as local ones.
 * aftAction runs last in every case.
 */
package com.melvitix.ibs.workflow;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.RelaySessionIdInterface;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.Transport;

import java.util.Map;

public class TrsRelayTemplate extends AbstractTrsWorkflow {

    private Transport transport;

    public void execute(Context context) throws PeException {
        Action preAction = getAction("preAction", context);
        Action aftAction = getAction("aftAction", context);
        if (preAction != null)
            ((Executable) preAction).execute(context);
        try {
            Map requestMap = context.getDataMap();
            // Keys are put into the map returned by getDataMap, and that same map is sent as the
            // request.
            requestMap.put("transactionId", context.getTransactionId());
            User user = context.getUser();
            if (user != null) {
                // SessionId is sent only when the user supplies a relay session id, and _CifNo
                // only for an IbsUser that has a Cif.
                if (user instanceof RelaySessionIdInterface) {
                    String sessionId = ((RelaySessionIdInterface) user).getRelaySessionId();
                    if (sessionId != null)
                        requestMap.put("SessionId", sessionId);
                }
                requestMap.put("_UserId", user.getUserId());
                if (user instanceof IbsUser) {
                    Cif cif = ((IbsUser) user).getCif();
                    if (cif != null)
                        requestMap.put("_CifNo", cif.getId());
                }
            }
            Map resultMap = (Map) transport.submit(requestMap);
            System.err.println("resultMap:" + resultMap);
            // The response replaces the data map before the error check, so the handler's log
            // dumps the response rather than the request.
            context.setDataMap(resultMap);
            String exceptionName = (String) resultMap.get("ExceptionName");
            if (exceptionName != null) {
                String messageKey = (String) resultMap.get("MessageCode");
                if (messageKey == null)
                    messageKey = "";
                // The exception class is loaded by name and built with its (String, Object[])
                // constructor. For example, a PeException subclass named in ExceptionName, with
                // MessageCode and ExceptionArgs, is rethrown as that subclass. Without
                // ExceptionArgs, a plain PeException with the message code, or with an empty key,
                // is thrown instead.
                Class exception = Class.forName(exceptionName);
                Object exceptionArgs[] = (Object[]) resultMap.get("ExceptionArgs");
                if (exceptionArgs != null)
                    throw (PeException) exception.getConstructor(new Class[] { String.class,
                            Object[].class}).newInstance(new Object[] { messageKey, exceptionArgs});
                throw new PeException(messageKey);
            }
        } catch (Exception e) {
            log.error("submit failed, dump context:" + context.getDataMap(), e);
            resolveRejectCode(e, context);
            if (e instanceof PeException)
                throw ((PeException) e);
            if (e instanceof PeRuntimeException)
                throw ((PeRuntimeException) e);
            // A class that cannot be loaded or built, or a built object that is not a PeException,
            // ends up here as ibserror.uncertain_trs_state.
            throw new PeException("ibserror.uncertain_trs_state", e);
        } finally {
            if (aftAction != null)
                ((Executable) aftAction).execute(context);
        }
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }
}
