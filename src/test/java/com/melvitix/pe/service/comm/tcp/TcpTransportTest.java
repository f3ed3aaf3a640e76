/*
 * Runs each TcpTransport variant against a one-shot local server thread and checks both the exact
 * bytes sent and the reply returned. Framed transports put a length header before the body: ASCII
 * digits by default, or a binary number with type B. The header can sit at an offset and can count
 * itself in the length. Without a header the reply is read to the end of the stream, and the XML
 * variant stops at a closing tag. A timeout or a refused connection surfaces as
 * CommunicationException.
 */
package com.melvitix.pe.service.comm.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melvitix.pe.service.comm.CommunicationException;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

public class TcpTransportTest {
    /**
     * Set by the server thread to the bytes it read, or to null when it fails, and checked by the
     * test after submit returns.
     */
    private byte[] received;

    /**
     * A server for one connection: it takes a request of the given length (to the end of the
     * stream when -1), then answers reply and closes, or keeps the connection open when hold.
     */
    private int serve(final int length, final byte[] reply, final boolean hold) throws Exception {
        // Port 0 lets the system pick a free port, so tests never need a fixed one.
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    InputStream in = socket.getInputStream();
                    // With length -1 the whole stream is consumed here, and readFully below then
                    // reads zero bytes.
                    received = length < 0 ? in.readAllBytes() : new byte[length];
                    new DataInputStream(in).readFully(received, 0, Math.max(length, 0));
                    socket.getOutputStream().write(reply);
                    // Holding keeps the socket open past the transport's 1000 ms timeout, so a
                    // reply can only complete by what the transport recognises in the bytes.
                    Thread.sleep(hold ? 2000 : 0);
                    socket.close();
                    server.close();
                } catch (Exception e) {
                    // A failure leaves received null, which then fails the assertions on it.
                    received = null;
                }
            }
        }.start();
        return server.getLocalPort();
    }

    private Object submit(SimpleTcpTransport transport, int port, Object request) throws Exception {
        transport.setHost("127.0.0.1");
        transport.setPort(port);
        transport.setTimeout(1000);
        return transport.submit(request);
    }

    private TcpTransport framed(int headLength, int offset, String type, boolean headIncluded) {
        TcpTransport transport = new TcpTransport();
        transport.setHeadLength(headLength);
        transport.setOffsetOfLengthField(offset);
        transport.setType(type);
        transport.setHeadIncluded(headIncluded);
        return transport;
    }

    @Test
    public void asciiLengthOfTheBodyOnly() throws Exception {
        int port = serve(11, "00000002ok".getBytes(), false);
        // With header length 8 and type null, abc is sent as 00000003abc, 11 bytes. The reply's
        // 00000002 header says 2 body bytes follow.
        assertEquals("ok", submit(framed(8, 0, null, false), port, "abc"));
        assertEquals("00000003abc", new String(received));
    }

    @Test
    public void asciiLengthAtAnOffsetCountingTheHeader() throws Exception {
        // Six-byte header with the length field at offset 2 and the header counted: 6+3=9 is
        // written as 0009 after two spaces. The reply's 0008 minus 6 leaves 2 body bytes, and
        // byte[] in gives byte[] out.
        int port = serve(9, "  0008ok".getBytes(), false);
        assertArrayEquals("ok".getBytes(), (byte[]) submit(framed(6, 2, "A", true), port, "abc".getBytes()));
        assertEquals("  0009abc", new String(received));
    }

    @Test
    public void binaryLength() throws Exception {
        // Type B writes the length as two binary bytes, so 3 becomes 0, 3.
        int port = serve(5, new byte[]{0, 2, 'o', 'k'}, false);
        assertEquals("ok", submit(framed(2, 0, "B", false), port, "abc"));
        assertArrayEquals(new byte[]{0, 3, 'a', 'b', 'c'}, received);
    }

    @Test
    public void noHeaderReadsToTheEnd() throws Exception {
        int port = serve(-1, "whole reply".getBytes(), false);
        // The default TcpTransport has no header, so the request goes out as is and the reply runs
        // to the end of the stream.
        assertEquals("whole reply", submit(new TcpTransport(), port, "abc"));
        assertEquals("abc", new String(received));
    }

    @Test
    public void xmlReplyEndsAtItsEndTag() throws Exception {
        // The server reads the 6 bytes of <q/> plus CRLF and then holds the connection beyond the
        // timeout, so the reply must end at </r>.
        int port = serve(6, "<r>x</r>".getBytes(), true);
        SimpleXMLTcpTransport transport = new SimpleXMLTcpTransport();
        transport.setEndTagName("r");
        assertEquals("<r>x</r>", submit(transport, port, "<q/>\r\n"));
    }

    @Test
    public void timeoutAndRefusalAreCommunicationFailures() throws Exception {
        // The server reads 3 bytes, sends nothing and holds, so waiting for the 8-byte reply
        // header times out.
        int port = serve(3, new byte[0], true);
        try {
            submit(framed(8, 0, null, false), port, "abc");
            fail();
        } catch (CommunicationException e) {
            assertEquals("peservice.can_not_reach_host", e.getMessageKey());
        }
        // Binding and then closing a server leaves a port that refuses connections. The
        // exception's second argument is host:port.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        try {
            submit(new SimpleTcpTransport(), closed.getLocalPort(), "abc");
            fail();
        } catch (CommunicationException e) {
            assertEquals("127.0.0.1:" + closed.getLocalPort(), e.getArgs()[1]);
        }
    }
}
