/*
 * Resolves host, port and timeout per bank exactly as its parent does, but createTransport builds
 * a SimpleXMLTcpTransport configured with endTagName, so every submit goes through the XML
 * variant.
 */
package com.melvitix.uibs.rule;

import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.comm.tcp.SimpleXMLTcpTransport;

public class RuleBasedXMLTcpTransport extends RuleBasedTcpTransport {

    private String endTagName;    

    protected Transport createTransport(String host,int port,int timeout) {
        SimpleXMLTcpTransport sxtt=new SimpleXMLTcpTransport();
        sxtt.setHost(host);
        sxtt.setPort(port);
        sxtt.setTimeout(timeout);
        sxtt.setEndTagName(endTagName);
        sxtt.setUibs(true);
        return sxtt;
    }
    

    /**
     * @param endTagName The endTagName to set.
     */
    public void setEndTagName(String endTagName) {
        this.endTagName = endTagName;
    }
}
