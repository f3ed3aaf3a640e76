/*
 * Sends each submitted message to one of several TCP endpoints that announce themselves through
 * register, keyed by instance id. Each registration creates or refreshes an Item holding a
 * TcpTransport and a timestamp, and entries not refreshed within cacheTimeout are dropped when a
 * transport is selected. A user carrying a relay instance id goes back to that endpoint while it
 * is fresh; otherwise one is picked round-robin and its id is put in the context. Every read or
 * change of the items map happens while holding its lock.
 */
package com.melvitix.ibs;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.comm.tcp.TcpTransport;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClusterRelayTcpTransport implements Transport {
	private int headLength;
	private int offsetOfLengthField;
	private String type;
	private String encoding;
	private boolean headIncluded;
	private Map items;
	private int timeout = 0;
	/**
	 * Lifetime of a registration in milliseconds, 5000 by default; register must be called again
	 * for an id within this time to keep it selectable.
	 */
	private long cacheTimeout = 1000 * 5;  
	private long nextIndex=0;



	public ClusterRelayTcpTransport() {
		items = new HashMap();
	}




	public Object submit(Object data) throws CommunicationException {
		return selectTransport().submit(data);
	}

	/*
	 * Reuses the relay instance bound to the user while it is fresh,
	 * otherwise drops expired instances and picks one round-robin.
	 */
	private Transport selectTransport() {
		Context context = CoreControllerImpl.getContext();
		User user = context == null ? null : context.getUser();
		String instanceId = user != null && user instanceof RelaySessionIdInterface ? ((RelaySessionIdInterface) user).getRelayInstanceId() : null;
		Item item = null;
		if (instanceId != null) {
			synchronized (items) {
				item = (Item) items.get(instanceId);
				if ( item != null) {
					// An entry aged exactly cacheTimeout fails this check but survives the sweep
					// below, which removes only older entries.
					if ( System.currentTimeMillis() - item.timestamp  < cacheTimeout) {
						return item.transport;
					}
					else {
						items.remove(instanceId);
					}
				}

			}

		}
		synchronized (items) {
			Object[] keys =  items.keySet().toArray();
			if ( keys == null || keys.length <= 0) {
				throw new PeRuntimeException("No_Available_Item");
			}

			for ( int i = 0; i < keys.length; i++) {
				item = (Item)items.get(keys[i]);
				if ( item != null ) {
					if ( System.currentTimeMillis() - item.timestamp > cacheTimeout) {
						items.remove(keys[i]);
					}

				}
			}
			// Keys are read again after the sweep because the removals may have emptied the map,
			// which then raises No_Available_Item.
			keys =  items.keySet().toArray();
			if ( keys == null || keys.length <= 0) {
				throw new PeRuntimeException("No_Available_Item");
			}
			// The long counter is cast to int before the modulo: with 3 endpoints and nextIndex 4,
			// index 4 % 3 = 1 is used. Key order comes from the HashMap, so the rotation does not
			// follow registration order.
			item = (Item)items.get(keys[(int)nextIndex%keys.length]);
			nextIndex++;
			// Past 1000 the counter restarts at 0, so the rotation begins again at the first key.
			if ( nextIndex > 1000 ) nextIndex = 0;
			if (log.isDebugEnabled()) {
				log.debug(new StringBuffer("using:").append(item).toString());
				
			}
			if (context != null) context.setData("RelayInstanceId", item.id);
			return item.transport;
		}
	}

	public void register(String instanceId, String ip, Integer port) {
		synchronized( items) {
			Item item = (Item)items.get(instanceId);
			if (item != null) {
				item.setTimestamp(System.currentTimeMillis());
			}
			else {
				item = new Item();
				item.setId(instanceId);
				item.setTimestamp(System.currentTimeMillis());
				// Framing settings are copied into the transport only when it is created, so the
				// setters below must be called before the first register of an id; later
				// registrations of that id only refresh the timestamp and keep the old host and
				// port.
				TcpTransport transport = new TcpTransport();
				transport.setHost(ip);
				transport.setPort(port);
				transport.setHeadLength(headLength);
				transport.setOffsetOfLengthField(offsetOfLengthField);
				transport.setTimeout(this.timeout);
				transport.setType(type);
				transport.setEncoding(encoding);
				transport.setHeadIncluded(headIncluded);
				item.setTransport(transport);
				items.put(instanceId, item);
			}
		}
	}



	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}



	public void setHeadIncluded(boolean headIncluded) {
		this.headIncluded = headIncluded;
	}



	public void setHeadLength(int headLength) {
		this.headLength = headLength;
	}



	public void setOffsetOfLengthField(int offsetOfLengthField) {
		this.offsetOfLengthField = offsetOfLengthField;
	}



	public void setType(String type) {
		this.type = type;
	}



	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}


	public void setCacheTimeout(long cacheTimeout) {
		this.cacheTimeout = cacheTimeout;
	}




	private Log log = LogFactory.getLog(this.getClass());

	private class Item {
		private String id;
		private long timestamp;
		private Transport transport;
		public void setId(String id) {
			this.id = id;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public void setTransport(Transport transport) {
			this.transport = transport;
		}
		public String toString() {
			return new StringBuffer("Item(").append(id).append(",").append(transport).append(")").toString();
		}
	}

}
