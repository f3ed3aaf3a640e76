package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;

/**
 * Carries the host's continuation key between the page and the host: the page sends back the key
 * it was given as NextKey, the host takes it and answers the next one as DummyKey.
 */
public class SimpleDummyKeyConverter implements DummyKeyConverter {
    public void parse(Context context) {
        context.setData("DummyKey", context.getData("NextKey"));
    }

    public void format(Context context) {
        context.setData("NextKey", context.getData("DummyKey"));
    }
}
