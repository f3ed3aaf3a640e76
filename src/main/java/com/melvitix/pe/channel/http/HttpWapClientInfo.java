/*
 * Builds client info from a servlet request by passing the channel id, the remote address and the
 * User-Agent header to ClientInfoImpl. The UA profile, the extra vendor info and the WCSS start
 * null and are filled in through the setters.
 */
package com.melvitix.pe.channel.http;

import com.melvitix.pe.core.ClientInfoImpl;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The client info of an HTTP request from a WAP device, on the channel "WAP".
 */
public class HttpWapClientInfo extends ClientInfoImpl implements WAPClientInfo {
    /**
     * The channel id that every instance reports, kept as a public constant.
     */
    public static final String CHANNEL_ID = "WAP";
    private UAProfile uaProfile;
    private Map extraVendorInfo;
    private WCSS wcss;

    public HttpWapClientInfo(HttpServletRequest request, HttpServletResponse response) {
        super(CHANNEL_ID, request.getRemoteAddr(), request.getHeader("User-Agent"));
    }

    public UAProfile getUAProfile() {
        return uaProfile;
    }

    public void setUAProfile(UAProfile uaProfile) {
        this.uaProfile = uaProfile;
    }

    public Map getExtraVendorInfo() {
        return extraVendorInfo;
    }

    public void setExtraVendorInfo(Map extraVendorInfo) {
        this.extraVendorInfo = extraVendorInfo;
    }

    public WCSS getWCSS() {
        return wcss;
    }

    public void setWCSS(WCSS wcss) {
        this.wcss = wcss;
    }
}
