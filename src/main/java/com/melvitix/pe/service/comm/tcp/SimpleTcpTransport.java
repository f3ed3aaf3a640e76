package com.melvitix.pe.service.comm.tcp;

import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends a request (bytes, or a String in the encoding, UTF-8 by default) on a new connection to
 * host:port and answers the reply in the same type. This one frames nothing: it writes the
 * request, closes its output and reads the reply to the end of the stream. timeout (ms, 0: none)
 * bounds the connect and each read. Any failure is a CommunicationException.
 */
public class SimpleTcpTransport implements Transport {
    private String host;
    private int port;
    private int timeout;
    private String encoding = "UTF-8";

    public Object submit(Object data) throws CommunicationException {
        Socket socket = new Socket();
        try {
            byte[] request = data instanceof String ? ((String) data).getBytes(encoding) : (byte[]) data;
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            write(socket, request);
            byte[] reply = read(socket.getInputStream());
            return data instanceof String ? (Object) new String(reply, encoding) : reply;
        } catch (IOException e) {
            throw new CommunicationException("peservice.can_not_reach_host", e,
                    new Object[]{e.toString(), host + ":" + port});
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closing is all that is left
            }
        }
    }

    protected void write(Socket socket, byte[] request) throws IOException {
        socket.getOutputStream().write(request);
        socket.shutdownOutput();
    }

    protected byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Taken and not kept: nothing here depends on it.
     */
    public void setUibs(boolean uibs) {
    }

    /**
     * The charset of String requests and replies; null keeps UTF-8.
     */
    public void setEncoding(String encoding) {
        if (encoding != null) {
            this.encoding = encoding;
        }
    }
}
