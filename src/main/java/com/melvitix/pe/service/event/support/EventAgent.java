/*
 * Connects a resource to the dispatcher. The constructor registers the agent with a
 * SimpleEventDispatcher, and post wraps the resource, its id and the data in an EventImpl. The
 * dispatcher then calls isFor and receive, and receive finds the resource's handler by reflection.
 */
package com.melvitix.pe.service.event.support;

import com.melvitix.pe.service.event.Event;
import com.melvitix.pe.service.event.EventDispatcher;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A resource's side of the events about it: post sends an event of the resource (its source) for
 * its id through the dispatcher; receive hands an event of another source to the resource's
 * handler of that type: add (10001, 10003), remove (10002, 10004), a request to sync (10011,
 * 10013) and a sync reply (10012, 10014).
 */
public class EventAgent {
    /**
     * Maps each event type code to the name of the public method that receive calls on the source.
     * A type not in the map gets a null name, which matches no method, so nothing is called.
     */
    private static final Map HANDLERS = new HashMap();

    static {
        HANDLERS.put(new Integer(10001), "addFromRemote");
        HANDLERS.put(new Integer(10003), "addFromRemote");
        HANDLERS.put(new Integer(10002), "removeFromRemote");
        HANDLERS.put(new Integer(10004), "removeFromRemote");
        HANDLERS.put(new Integer(10011), "requestSyncFromRemote");
        HANDLERS.put(new Integer(10013), "requestSyncFromRemote");
        HANDLERS.put(new Integer(10012), "responseSyncFromRemote");
        HANDLERS.put(new Integer(10014), "responseSyncFromRemote");
    }

    private final Log log = LogFactory.getLog(getClass());
    private final EventDispatcher dispatcher;
    private final Object source;
    private final Object id;

    public EventAgent(EventDispatcher dispatcher, Object source, Object id) {
        this.dispatcher = dispatcher;
        this.source = source;
        this.id = id;
        // Only a SimpleEventDispatcher keeps a list of agents, so with any other dispatcher this
        // agent is not registered anywhere.
        if (dispatcher instanceof SimpleEventDispatcher) {
            ((SimpleEventDispatcher) dispatcher).addAgent(this);
        }
    }

    public void post(int type, Object data) {
        dispatcher.dispatch(new EventImpl(source, id, type, data));
    }

    boolean isFor(Event event) {
        // Skips events posted by this very source object, compared by identity. It accepts one
        // whose target equals this id, or, when id is null, one whose target is null.
        return event.getSource() != source && (id == null ? event.getTarget() == null : id.equals(event.getTarget()));
    }

    void receive(Event event) {
        String name = (String) HANDLERS.get(new Integer(event.getType()));
        Object data = event.getData();
        Object[] args;
        if (data instanceof Map) {
            Map map = (Map) data;
            // A map with RequestInstanceId gives four arguments, any other map two. Data that is
            // not a map, null included, becomes the single argument.
            args = map.containsKey("RequestInstanceId")
                    ? new Object[]{map.get("UniqueId"), map.get("ResourceItem"), map.get("RequestInstanceId"),
                            map.get("ResponseInstanceId")}
                    : new Object[]{map.get("UniqueId"), map.get("ResourceItem")};
        } else {
            args = new Object[]{data};
        }
        Method[] methods = source.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            // Calls the first public method with this name and as many parameters as there are
            // arguments, then stops searching. Parameter types are not checked, so a mismatch
            // fails inside invoke and is only logged.
            if (methods[i].getName().equals(name) && methods[i].getParameterTypes().length == args.length) {
                try {
                    methods[i].invoke(source, args);
                } catch (Exception e) {
                    log.error("event " + event.getType() + " for " + id + " failed", e);
                }
                return;
            }
        }
    }
}
