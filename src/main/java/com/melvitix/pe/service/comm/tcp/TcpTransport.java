package com.melvitix.pe.service.comm.tcp;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A SimpleTcpTransport that frames each message, both ways, with a header of headLength bytes
 * (none when 0): from offsetOfLengthField to the header's end it holds the message's length, in
 * ASCII digits, or big-endian binary when type is "B"; the length counts the header too when
 * headIncluded. Header bytes before the offset are sent as spaces.
 */
public class TcpTransport extends SimpleTcpTransport {
    private int headLength;
    private int offsetOfLengthField;
    private String type;
    private boolean headIncluded;

    protected void write(Socket socket, byte[] request) throws IOException {
        if (headLength == 0) {
            super.write(socket, request);
            return;
        }
        byte[] head = new byte[headLength];
        long length = request.length + (headIncluded ? headLength : 0);
        for (int i = headLength - 1; i >= 0; i--) {
            if (i < offsetOfLengthField) {
                head[i] = ' ';
            } else if (isBinary()) {
                head[i] = (byte) length;
                length >>>= 8;
            } else {
                head[i] = (byte) ('0' + length % 10);
                length /= 10;
            }
        }
        if (length != 0) {
            throw new IOException("message of " + request.length + " bytes too long for the length field");
        }
        OutputStream out = socket.getOutputStream();
        out.write(head);
        out.write(request);
    }

    protected byte[] read(InputStream in) throws IOException {
        if (headLength == 0) {
            return super.read(in);
        }
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[headLength];
        data.readFully(head);
        long length = 0;
        for (int i = offsetOfLengthField; i < headLength; i++) {
            int digit = isBinary() ? head[i] & 0xff : Character.digit((char) head[i], 10);
            if (digit < 0) {
                throw new IOException("invalid length field in header: " + new String(head, "ISO-8859-1"));
            }
            length = length * (isBinary() ? 256 : 10) + digit;
        }
        byte[] body = new byte[(int) length - (headIncluded ? headLength : 0)];
        data.readFully(body);
        return body;
    }

    private boolean isBinary() {
        return "B".equalsIgnoreCase(type);
    }

    public void setHeadLength(int headLength) {
        this.headLength = headLength;
    }

    public void setOffsetOfLengthField(int offsetOfLengthField) {
        this.offsetOfLengthField = offsetOfLengthField;
    }

    /**
     * "B": the length field is binary; anything else: ASCII digits.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setHeadIncluded(boolean headIncluded) {
        this.headIncluded = headIncluded;
    }
}
