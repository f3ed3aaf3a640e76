/*
 * Tests how IbsQueryAction.prepareCommonFields fills "_HostTransactionCode" in the request. A code
 * already in the request wins. Otherwise the action's trsCode is used, and failing that, the
 * resolver maps the context's transaction name.
 */
package com.melvitix.ibs.action;

import static com.melvitix.IbsTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;

import java.util.Map;

import org.junit.Test;

public class TrsCodeResolutionTest {
    /**
     * The transaction name "Pay" is the key the resolvers look up when neither the request nor
     * trsCode supplies a code.
     */
    private final Context context = new ContextImpl("Pay", null, null);

    private Object resolve(String trsCode, TrsCodeResolver resolver, Map request) {
        IbsQueryAction action = new IbsQueryAction();
        action.setTrsCode(trsCode);
        action.setTrsCodeResolver(resolver);
        action.prepareCommonFields(context, request);
        return request.get("_HostTransactionCode");
    }

    @Test
    public void requestCodeThenTrsCodeThenResolver() {
        SimpleHostTrsCodeResolver simple = new SimpleHostTrsCodeResolver();
        assertEquals("H1", resolve("T1", simple, data("_HostTransactionCode", "H1")));
        assertEquals("T1", resolve("T1", simple, data()));
        // SimpleHostTrsCodeResolver without a matching map entry falls back to the transaction
        // name itself; with the entry Pay→P1 it returns P1.
        assertEquals("Pay", resolve(null, simple, data()));
        simple.setMap(data("Pay", "P1"));
        assertEquals("P1", resolve(null, simple, data()));
        HostTrsCodeResolver host = new HostTrsCodeResolver();
        host.setMap(data("Other", "O1"));
        // HostTrsCodeResolver has no such fallback: with no entry for "Pay" the field stays null,
        // as it does with no resolver at all.
        assertNull(resolve(null, host, data()));
        assertNull(resolve(null, null, data()));
    }
}
