package com.melvitix.pe.service.event.support;

import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.event.Event;
import com.melvitix.pe.service.event.EventDispatcher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands each event to the agents of its target, other than its source's own, and then to the
 * transport, which carries it to other instances, whose listener (EventChannelListener) receives it.
 */
public class SimpleEventDispatcher implements EventDispatcher {
    private final Log log = LogFactory.getLog(getClass());
    private final List agents = new ArrayList();
    private Transport transport;

    synchronized void addAgent(EventAgent agent) {
        agents.add(agent);
    }

    public void dispatch(Event event) {
        receive(event);
        if (transport != null) {
            try {
                transport.submit(event);
            } catch (CommunicationException e) {
                log.error("event " + event.getType() + " not sent", e);
            }
        }
    }

    /**
     * Hands the event to the agents of its target only: an event from another instance goes no
     * further.
     */
    public void receive(Event event) {
        List targets;
        synchronized (this) {
            targets = new ArrayList(agents);
        }
        for (Iterator i = targets.iterator(); i.hasNext();) {
            EventAgent agent = (EventAgent) i.next();
            if (agent.isFor(event)) {
                agent.receive(new EventImpl(event.getSource(), event.getTarget(), event.getType(), copy(event.getData())));
            }
        }
    }

    /**
     * Each agent stands for an instance of its own, so it gets its own copy of the data, as if the
     * data had crossed the wire.
     */
    private Object copy(Object data) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(data);
            out.close();
            return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            throw new IllegalStateException("event data cannot be copied: " + e);
        }
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }
}
