package com.melvitix.pe.trsflow;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The data a multi-step transaction (e.g. a confirmation, then its submit) keeps in the session
 * between its requests.
 */
public class TrsFlowContext implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Map data = new HashMap();

    /**
     * Merges the entries into the flow's data, as Context.setDataMap does.
     */
    public void setDataMap(Map map) {
        data.putAll(map);
    }

    public Map getDataMap() {
        return new HashMap(data);
    }
}
