/*
 * Turns an Event into a map of source, type, target and data, formats it with a Transformer picked
 * by format name, and hands the output to a wrapped Transport. All three setters must be called
 * before submit, which uses each field unchecked.
 */
package com.melvitix.ibs;

import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.event.Event;
import com.melvitix.pe.transform.Transformer;
import com.melvitix.pe.transform.TransformerFactory;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * EventTransport
 *
 */
public class EventTransport implements Transport {
	private Transport transport;
	private TransformerFactory transformerFactory;
	private String format;
	private Log log = LogFactory.getLog(this.getClass());
	
    /* (non-Javadoc)
     * @see com.melvitix.pe.service.comm.Transport#submit(java.lang.Object)
     */
    public Object submit(Object data) throws CommunicationException {
    	// Casting fails with ClassCastException if data is not an Event.
    	Event event = (Event)data;
    	Map map = new HashMap();
    	// The source is stored as its string form, so getSource must not return null.
    	map.put("EventSource", event.getSource().toString());
    	map.put("EventType", new Integer(event.getType()));
    	map.put("EventTarget", event.getTarget());
    	map.put("EventData", event.getData());
    	if (this.log.isDebugEnabled()) {
    		this.log.debug(map);
    	}
		Transformer trans = this.transformerFactory.getTransformer(this.format);
		try {
			Object outObject = trans.format(map, map);
			Object result = this.transport.submit(outObject);
			// Any non-null reply counts as an unreachable host and is carried into the runtime
			// exception.
			if (result != null) {
				throw new PeRuntimeException("peservice.can_not_reach_host", new Object[] { result });
			}
		} catch (PeException e) {
			// fatal error
			throw new PeRuntimeException("pe.fatal_system_error", e);
		}
		// Null is returned after a successful delivery, matching the success convention used for
		// the wrapped transport's reply.
		return null;
	}

	/**
	 * @param transport the transport to set
	 */
	public void setTransport(Transport transport) {
		this.transport = transport;
	}

	/**
	 * @param transformerFactory the transformerFactory to set
	 */
	public void setTransformerFactory(TransformerFactory transformerFactory) {
		this.transformerFactory = transformerFactory;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}

}
