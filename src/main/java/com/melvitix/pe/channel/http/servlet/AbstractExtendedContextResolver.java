package com.melvitix.pe.channel.http.servlet;

import com.melvitix.pe.core.ClientInfo;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The channel's hook for a kind of client: the bean "contextResolver", when one is configured,
 * builds the client info of each request.
 */
public abstract class AbstractExtendedContextResolver {
    /**
     * The client info of the request, or null for the channel's default HTTP one.
     */
    protected abstract ClientInfo getClientInfo(HttpServletRequest request, HttpServletResponse response, Locale locale);

    /**
     * The names of the session attributes this kind of client keeps for itself.
     */
    protected abstract List resolveReservedSessionAttributesList(HttpServletRequest request, HttpServletResponse response);
}
