package com.melvitix.pe.channel.http;

/**
 * What a WAP device's UA profile (named by its URL) tells about it.
 */
public interface UAProfile {
    String getURL();

    /**
     * False for a profile the program does not know, whose other values are then unset.
     */
    boolean isEnabled();

    String getVendor();

    String getModel();

    /**
     * The lines of text the screen shows.
     */
    int getScreenSizeCharY();
}
