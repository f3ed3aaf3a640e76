/*
 * Resolves a host transaction code from an optional map keyed by transaction id. It falls back to
 * the transaction id itself when there is no map or no entry.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;

import java.util.Map;

public class SimpleHostTrsCodeResolver implements TrsCodeResolver {
    private Map map;

    public String resolve(Context context) {
        String ret = null;
        if (map != null)
            ret = (String) map.get(context.getTransactionId());
        return ret == null ? context.getTransactionId() : ret;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
