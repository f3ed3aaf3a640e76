package com.melvitix.pe.service.comm;

import com.melvitix.pe.service.Service;

/**
 * Sends a request and answers the reply.
 */
public interface Transport extends Service {
    Object submit(Object data) throws CommunicationException;
}
