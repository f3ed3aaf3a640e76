/*
 * Holds a WAP device's style class as an immutable pair of CSS id and an external-or-inline flag.
 */
package com.melvitix.pe.channel.http;

public class WCSSImpl implements WCSS {
    private final String cssId;
    private final boolean external;

    public WCSSImpl(String cssId, boolean external) {
        this.cssId = cssId;
        this.external = external;
    }

    public String getCSSId() {
        return cssId;
    }

    public boolean isExternal() {
        return external;
    }

    /**
     * For example, id "blue" marked inline prints as "blue,inline".
     */
    public String toString() {
        return cssId + (external ? ",external" : ",inline");
    }
}
