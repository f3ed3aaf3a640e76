/*
 * Converts between byte arrays and hex text; byte2Hex splits each byte into two nibbles, and
 * hex2Byte reads the characters in pairs, taking either letter case since Character.digit does.
 */
package com.melvitix.pe.common.util;

/**
 * Bytes as lower-case hex, two digits a byte, and back.
 */
public class Hex2Byte {

    public static String byte2Hex(byte[] bytes) {
        StringBuffer hex = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops a negative byte's sign bits: for (byte) 0xAB, -85 >> 4
            // is -6, and -6 & 0xf is 10, giving "a", then 11 gives "b".
            hex.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16)).append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return hex.toString();
    }

    /**
     * @throws IllegalArgumentException for text of odd length or not hex
     */
    public static byte[] hex2Byte(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd length of hex text");
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("not hex: " + hex.substring(2 * i, 2 * i + 2));
            }
            // For "ff", 15 << 4 | 15 is 255, which the cast stores as -1.
            bytes[i] = (byte) (high << 4 | low);
        }
        return bytes;
    }
}
