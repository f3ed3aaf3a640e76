/*
 * Checks that ContextImpl hands out a copy of its data map, that setDataMap merges keys into the
 * existing data instead of replacing it, and that the typed getters convert padded strings,
 * numbers, blank values and arrays.
 */
package com.melvitix.pe.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ContextImplTest {

    @Test
    public void dataMapIsACopyAndSetDataMapMerges() {
        Context ctx = new ContextImpl(null);
        ctx.setData("a", "1");
        Map copy = ctx.getDataMap();
        copy.put("b", "2");
        assertNull(ctx.getData("b"));
        Map more = new HashMap();
        more.put("a", "3");
        more.put("c", "4");
        ctx.setDataMap(more);
        assertEquals("3", ctx.getData("a"));
        assertEquals("4", ctx.getData("c"));
        assertNull(copy.get("c"));
        // Merging the earlier copy back sets a to 1 again but leaves c, which the copy never had,
        // at 4.
        ctx.setDataMap(copy);
        assertEquals("1", ctx.getData("a"));
        assertEquals("4", ctx.getData("c"));
    }

    @Test
    public void typedReadsConvertRequestValues() {
        Context ctx = new ContextImpl(null);
        ctx.setData("size", " 20 ");
        ctx.setData("count", new Long(7));
        ctx.setData("empty", "");
        ctx.setData("several", new String[]{"x", "y"});
        assertEquals(new Integer(20), ctx.getInteger("size"));
        assertEquals(new Integer(7), ctx.getInteger("count"));
        assertNull(ctx.getInteger("empty"));
        assertEquals("x", ctx.getString("several"));
        // A single string value comes back as an array of one element.
        assertEquals(1, ctx.getStringArray("size").length);
    }
}
