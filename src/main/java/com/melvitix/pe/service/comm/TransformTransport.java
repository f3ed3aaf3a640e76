package com.melvitix.pe.service.comm;

import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.transform.TransformException;
import com.melvitix.pe.transform.Transformer;
import com.melvitix.pe.transform.TransformerFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request map to the host: formats it with the transformer named by its
 * _HostTransactionCode (the one named by format when the factory has none of that name), submits
 * the result on the wrapped transport and parses the reply into a map. While the wrapped transport
 * runs, getInputData() answers the request map.
 */
public class TransformTransport implements Transport {
    private static final ThreadLocal INPUT_DATA = new ThreadLocal();

    private Transport transport;
    private TransformerFactory transformerFactory;
    private String format;

    /**
     * The request map being sent on this thread; an empty map outside a submit.
     */
    public static Map getInputData() {
        Map data = (Map) INPUT_DATA.get();
        return data == null ? new HashMap() : data;
    }

    public Object submit(Object data) throws CommunicationException {
        Map request = (Map) data;
        Transformer transformer = transformerFactory.getTransformer((String) request.get("_HostTransactionCode"));
        if (transformer == null) {
            transformer = transformerFactory.getTransformer(format);
        }
        Object previous = INPUT_DATA.get();
        INPUT_DATA.set(request);
        try {
            return transformer.parse(transport.submit(transformer.format(request, request)), request);
        } catch (TransformException e) {
            throw new PeRuntimeException(e.getMessageKey(), e, e.getArgs());
        } finally {
            INPUT_DATA.set(previous);
        }
    }

    public void setTransport(Transport transport) {
        this.transport = transport;
    }

    public void setTransformerFactory(TransformerFactory transformerFactory) {
        this.transformerFactory = transformerFactory;
    }

    public void setFormat(String format) {
        this.format = format;
    }
}
