/*
 * Checks that ExternUtil.extern and deExtern round-trip strings, numbers and lists in a data map
 * while dropping _JnlData and values such as a plain Object, and that deExtern of null yields an
 * empty map.
 */
package com.melvitix.pe.transform.stream.extern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ExternUtilTest {

    @Test
    public void roundTripKeepsTheDataButNotJnlData() throws Exception {
        Map data = new HashMap();
        data.put("Name", "Wu");
        data.put("Amount", new Integer(12));
        data.put("Rows", Arrays.asList(new String[]{"a", "b"}));
        data.put("_JnlData", new byte[]{1});
        // A bare Object is dropped from the result rather than failing the whole map.
        data.put("Stream", new Object());
        Map back = (Map) ExternUtil.deExtern(ExternUtil.extern(data));
        assertEquals("Wu", back.get("Name"));
        assertEquals(new Integer(12), back.get("Amount"));
        assertEquals(Arrays.asList(new String[]{"a", "b"}), back.get("Rows"));
        assertFalse(back.containsKey("_JnlData"));
        assertFalse(back.containsKey("Stream"));
        assertEquals(0, ((Map) ExternUtil.deExtern(null)).size());
    }
}
