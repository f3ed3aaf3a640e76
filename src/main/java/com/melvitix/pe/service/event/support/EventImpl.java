/*
 * An immutable Event that holds the four values given to its constructor. Being Serializable, it
 * can be serialized only when its source, target and data are serializable too.
 */
package com.melvitix.pe.service.event.support;

import com.melvitix.pe.service.event.Event;

import java.io.Serializable;

public class EventImpl implements Event, Serializable {
    private final Object source;
    private final Object target;
    private final int type;
    private final Object data;

    /**
     * No argument is checked; nulls are kept as given.
     */
    public EventImpl(Object source, Object target, int type, Object data) {
        this.source = source;
        this.target = target;
        this.type = type;
        this.data = data;
    }

    public Object getSource() {
        return source;
    }

    public Object getTarget() {
        return target;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
