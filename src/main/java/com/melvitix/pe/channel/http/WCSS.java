package com.melvitix.pe.channel.http;

import java.io.Serializable;

/**
 * The style class of a WAP device: the id of its CSS and whether pages link to the file
 * (external) or inline its text. Kept in the session.
 */
public interface WCSS extends Serializable {
    String getCSSId();

    boolean isExternal();
}
