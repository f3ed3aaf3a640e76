package com.melvitix.pe.service.comm.tcp;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * A SimpleTcpTransport for XML messages, which end themselves: it keeps its output open and reads
 * the reply up to and with the end tag of endTagName (to the end of the stream when unset).
 */
public class SimpleXMLTcpTransport extends SimpleTcpTransport {
    private String endTagName;

    protected void write(Socket socket, byte[] request) throws IOException {
        socket.getOutputStream().write(request);
    }

    protected byte[] read(InputStream in) throws IOException {
        if (endTagName == null) {
            return super.read(in);
        }
        byte[] end = ("</" + endTagName + ">").getBytes("UTF-8");
        InputStream buffered = new BufferedInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int matched = 0, c; matched < end.length && (c = buffered.read()) != -1;) {
            out.write(c);
            matched = c == end[matched] ? matched + 1 : c == end[0] ? 1 : 0;
        }
        return out.toByteArray();
    }

    public void setEndTagName(String endTagName) {
        this.endTagName = endTagName;
    }
}
