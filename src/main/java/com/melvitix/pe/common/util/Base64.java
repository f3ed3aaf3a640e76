package com.melvitix.pe.common.util;

/**
 * Base64 of the standard alphabet; decoding passes over line breaks and other characters outside
 * it.
 */
public class Base64 {

    public static byte[] base64ToByteArray(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static String byteArrayToBase64(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
