/*
 * Submits a request data map through a Transport and turns an error reply into a thrown exception.
 * Every overload ends in relay(Map, String, Transport). The Context forms take the context's data
 * map, and relayWithUserId first adds the user id and, for an IbsUser with a Cif, the Cif id.
 */
package com.melvitix.ibs.util;

import com.melvitix.ibs.Cif;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.Transport;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * Transport转发的辅助类。
 */
public class TrsRelayUtil {

	private TrsRelayUtil() {
	}

	public static Map relay(Context context, Transport transport)
		throws PeException {
		return relay(context.getDataMap(), context.getTransactionId(), transport);
	}

	public static Map relay(Context context, String transactionId,
		Transport transport) throws PeException {
		return relay(context.getDataMap(), transactionId, transport);
	}

	public static Map relay(Map dataMap, String transactionId,
		Transport transport) throws PeException {
		// The given map is written to, so the transaction id stays in it after the call.
		dataMap.put("transactionId", transactionId);
		Map resultMap = (Map) transport.submit(dataMap);
		String exceptionName = (String) resultMap.get("ExceptionName");
		if (exceptionName != null) {
			String messageCode = (String) resultMap.get("MessageCode");
			if (messageCode == null) {
				messageCode = "";
			}
			try {
				// With ExceptionArgs present, the named class needs a public (String, Object[])
				// constructor; without them a plain PeException carries only the message code.
				Class exceptionClass = Class.forName(exceptionName);
				Object[] exceptionArgs = (Object[]) resultMap
					.get("ExceptionArgs");
				if (exceptionArgs != null) {
					Constructor constructor = exceptionClass.getConstructor(
						new Class[] { String.class, Object[].class });
					throw (PeException) constructor.newInstance(new Object[] {
						messageCode, exceptionArgs});
				} else {
					throw new PeException(messageCode);
				}
			} catch (Exception e) {
				// Exceptions thrown inside the try land here too and pass through unchanged; an
				// unknown class or a failed construction becomes a PeException wrapping the cause.
				if (e instanceof PeException) {
					throw (PeException) e;
				} else if (e instanceof PeRuntimeException) {
					throw (PeRuntimeException) e;
				} else {
					throw new PeException("ibserror.uncertain_exceptionName", e);
				}
			}
		}
		return resultMap;
	}

	public static Map relayWithUserId(Context context, String transactionId,
		Transport transport) throws PeException {
		User user = context.getUser();
		Map dataMap = context.getDataMap();
		if (user != null) {
			dataMap.put("_UserId", user.getUserId());
			if (user instanceof IbsUser) {
				Cif cif = ((IbsUser) user).getCif();
				if (cif != null) {
					dataMap.put("_CifNo", cif.getId());
				}
			}
		}
		return relay(dataMap, transactionId, transport);
	}
}
