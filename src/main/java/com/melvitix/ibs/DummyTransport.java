/*
 * Transport whose submit ignores its data and does nothing.
 */
package com.melvitix.ibs;

import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;

public class DummyTransport implements Transport {

	/* (non-Javadoc)
	 * @see com.melvitix.pe.service.comm.Transport#submit(java.lang.Object)
	 */
	public Object submit(Object data) throws CommunicationException {
		// A null result is what EventTransport treats as successful delivery.
		return null;
	}

}
