package com.melvitix.pe.service.event.support;

import com.melvitix.pe.channel.tcp.TcpChannelListener;

import java.util.HashMap;
import java.util.Map;

/**
 * The receiving side of the events of other instances: a TCP channel on address:port whose
 * requests are the maps EventTransport sends (EventSource, EventType, EventTarget, EventData, read
 * by the transformer). Each becomes an event handed to this instance's agents only, and is
 * answered with an empty map.
 */
public class EventChannelListener extends TcpChannelListener {
    private SimpleEventDispatcher eventDispatcher;

    protected Map handle(Map request, String remoteAddr) {
        eventDispatcher.receive(new EventImpl(request.get("EventSource"), request.get("EventTarget"),
                ((Integer) request.get("EventType")).intValue(), request.get("EventData")));
        return new HashMap();
    }

    public void setEventDispatcher(SimpleEventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
    }
}
