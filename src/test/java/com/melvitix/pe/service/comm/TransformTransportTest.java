/*
 * Checks that TransformTransport serializes the request map with the transformer registered under
 * the request's _HostTransactionCode when there is one, and with the configured format otherwise.
 * It also checks that the wrapped transport can read the original map through the static
 * getInputData while it submits, and that the map is empty again afterwards.
 */
package com.melvitix.pe.service.comm;

import static com.melvitix.IbsTest.data;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.melvitix.pe.transform.FieldTransformer;
import com.melvitix.pe.transform.TransformerFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TransformTransportTest {
    private Map seen;
    private String sent;

    @Test
    public void wrappedTransportSeesTheRequestMapAndTheFormatOfItsCode() throws Exception {
        FieldTransformer lines = new FieldTransformer();
        lines.setSeparator("\n");
        Map transformers = new HashMap();
        transformers.put("hostFormat", new FieldTransformer());
        transformers.put("C1", lines);
        TransformerFactory factory = new TransformerFactory();
        factory.setTransformers(transformers);
        TransformTransport transport = new TransformTransport();
        transport.setTransformerFactory(factory);
        transport.setFormat("hostFormat");
        transport.setTransport(new Transport() {
            public Object submit(Object data) {
                // Read inside submit, because the input data is empty again once the outer submit
                // returns.
                seen = TransformTransport.getInputData();
                sent = new String((byte[]) data);
                return data;
            }
        });
        Map request = data("_HostTransactionCode", "C1", "Name", "a b&c");
        assertEquals(request, transport.submit(request));
        assertSame(request, seen);
        // C1's transformer joins fields with a newline, and values are URL-encoded, so the space
        // becomes + and & becomes %26.
        assertEquals("Name=a+b%26c\n_HostTransactionCode=C1", sent);
        assertTrue(TransformTransport.getInputData().isEmpty());
        transport.submit(data("_HostTransactionCode", "C2", "Name", "x"));
        // C2 has no transformer of its own, so hostFormat applies with its default & separator.
        assertEquals("Name=x&_HostTransactionCode=C2", sent);
    }
}
