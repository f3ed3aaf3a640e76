package com.melvitix.pe.service.event;

/**
 * Something that happened: its source, its type code, the id of the resource it is for (its
 * target) and its data.
 */
public interface Event {
    Object getSource();

    int getType();

    Object getTarget();

    Object getData();
}
