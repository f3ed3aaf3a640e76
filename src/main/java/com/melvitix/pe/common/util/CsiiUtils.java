package com.melvitix.pe.common.util;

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
}
