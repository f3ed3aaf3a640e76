/*
 * Delivers an event; which receivers get it depends on the implementation.
 */
package com.melvitix.pe.service.event;

public interface EventDispatcher {
    void dispatch(Event event);
}
