package com.melvitix.pe.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Set;
import java.util.StringTokenizer;

public class CsiiUtils {

    /**
     * This machine's host name, or "localhost" when it cannot be found.
     */
    public static String getLocalHostName() {
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            return "localhost";
        }
    }

    /**
     * The comma-separated items of the text, trimmed; empty for null.
     */
    public static Set string2Set(String text) {
        Set set = new HashSet();
        if (text != null) {
            for (StringTokenizer t = new StringTokenizer(text, ","); t.hasMoreTokens();) {
                set.add(t.nextToken().trim());
            }
        }
        return set;
    }

    /**
     * At most maxSize bytes of the stream as text of the charset; null for a null stream or one
     * that cannot be read. The stream is closed.
     */
    public static String readStringFromStream(InputStream is, int maxSize, String charset) {
        if (is == null) {
            return null;
        }
        try {
            byte[] buffer = new byte[maxSize];
            int length = 0;
            int count;
            while (length < maxSize && (count = is.read(buffer, length, maxSize - length)) >= 0) {
                length += count;
            }
            return new String(buffer, 0, length, charset);
        } catch (IOException e) {
            return null;
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // closing a stream already read
            }
        }
    }
}
