package com.melvitix.pe.core;

/**
 * Where a request comes from: its channel and the client's address.
 */
public interface ClientInfo {
    String getChannelId();

    String getRemoteAddr();
}
