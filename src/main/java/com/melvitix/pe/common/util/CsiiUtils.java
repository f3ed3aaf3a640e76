package com.melvitix.pe.common.util;

import java.net.InetAddress;
import java.net.UnknownHostException;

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
}
