/*
 * Configures a TCP transport with message framing settings. It keeps the parent's choice of host,
 * port and timeout for each transaction, but builds each connection as a TcpTransport that carries
 * the head length, length-field offset, type, encoding and head-included flag set on this object.
 */
package com.melvitix.uibs;

import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.comm.tcp.TcpTransport;

public class MultiParamsTcpTransport extends MultiTimeoutTcpTransport {

    private int headLength;

    private int offsetOfLengthField;

    private String type;

    private String encoding;

    private boolean headIncluded;

    /**
     * Overrides the parent's factory, so each submit gets a fresh TcpTransport with the framing
     * fields as they stand at that moment.
     */
    protected Transport createTransport(String host, int port, int timeout) {
        TcpTransport transport= new TcpTransport();
        transport.setHost(host);
        transport.setPort(port);
        transport.setTimeout(timeout);
        transport.setUibs(true);
        transport.setHeadLength(headLength);
        transport.setOffsetOfLengthField(offsetOfLengthField);
        transport.setType(this.type);
        transport.setEncoding(this.encoding);
        transport.setHeadIncluded(this.headIncluded);
        return transport;
    }

    public void setHeadLength(int headLength) {
        this.headLength = headLength;
    }

    public void setOffsetOfLengthField(int offsetOfLengthField) {
        this.offsetOfLengthField = offsetOfLengthField;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public void setHeadIncluded(boolean headIncluded) {
        this.headIncluded = headIncluded;
    }

}
