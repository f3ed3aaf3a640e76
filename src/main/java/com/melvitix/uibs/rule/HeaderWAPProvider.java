package com.melvitix.uibs.rule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The WAP provider of a gateway that tells about the device in request headers: each vendor info
 * name of "headers" (Bearer, WapClientIp, ...) takes the value of the header it maps to. The
 * info is read once a session and kept under _CSIIExtra_Vendor_Info.
 */
public class HeaderWAPProvider extends AbstractWAPProvider {
    private Map headers = new HashMap();

    public Map resolveExtraVendorInfo(HttpServletRequest request, HttpServletResponse response) {
        HttpSession session = request.getSession();
        Map info = (Map) session.getAttribute(EXTRA_VENDOR_INFO_IN_SESSION);
        if (info == null) {
            info = new HashMap();
            for (Iterator i = headers.entrySet().iterator(); i.hasNext();) {
                Map.Entry entry = (Map.Entry) i.next();
                String value = request.getHeader((String) entry.getValue());
                if (value != null) {
                    info.put(entry.getKey(), value);
                }
            }
            session.setAttribute(EXTRA_VENDOR_INFO_IN_SESSION, info);
        }
        return info;
    }

    public void setHeaders(Map headers) {
        this.headers = headers;
    }
}
