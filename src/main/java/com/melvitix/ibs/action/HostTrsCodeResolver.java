/*
 * Maps the context's transaction id to a host transaction code through a configured map. Unmapped
 * ids yield null, and the map must be set before resolve is called.
 */
package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;

import java.util.Map;

public class HostTrsCodeResolver implements TrsCodeResolver {
    private Map map;

    public String resolve(Context context) {
        return (String) map.get(context.getTransactionId());
    }

    public Map getMap() {
        return map;
    }

    public void setMap(Map map) {
        this.map = map;
    }
}
