package com.melvitix.pe.channel.http;

import com.melvitix.pe.core.ClientInfo;

import java.util.Map;

/**
 * The client info of a request from a WAP device: its UA profile, what the WAP gateway told
 * about it (the vendor info) and the style class of its pages.
 */
public interface WAPClientInfo extends ClientInfo {
    UAProfile getUAProfile();

    Map getExtraVendorInfo();

    /**
     * Null when the pages are not styled for the device.
     */
    WCSS getWCSS();

    void setWCSS(WCSS wcss);
}
