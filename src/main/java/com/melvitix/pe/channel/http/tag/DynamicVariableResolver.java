package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * The variables a variables tag gives the page, by name.
 */
public interface DynamicVariableResolver {
    /**
     * req and res are the page's request and response.
     */
    Map getVariables(Context ctx, Object req, Object res);
}
