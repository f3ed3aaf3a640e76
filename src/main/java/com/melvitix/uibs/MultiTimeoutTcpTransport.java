/*
 * Sends a request over TCP to a host, port and timeout chosen for each host transaction code. On
 * each submit it reads the code from the input data and looks it up in three optional maps, each
 * of which overrides one configured default. It then builds a new transport through
 * createTransport and hands the submit to it. Subclasses change the kind of connection by
 * overriding createTransport.
 */
package com.melvitix.uibs;

import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.TransformTransport;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.comm.tcp.SimpleTcpTransport;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MultiTimeoutTcpTransport implements Transport {

    private String host;

    private int port;

    /**
     * When neither setTimeout nor a mapping entry supplies a value, this default of 0 is passed to
     * the transport unchanged.
     */
    private int timeout = 0;

    private Map hostMapping;

    private Map portMapping;

    private Map timeoutMapping;

    /**
     * Uses getClass(), so a subclass logs under its own class name.
     */
    protected Log log = LogFactory.getLog(getClass());

    protected Transport createTransport(String host, int port, int timeout) {
    	SimpleTcpTransport transport= new SimpleTcpTransport();
    	transport.setHost(host);
        transport.setPort(port);
        transport.setTimeout(timeout);
        transport.setUibs(true);
        return transport;
    }

    public Object submit(Object parameter) throws CommunicationException {
        String trsCode = (String) TransformTransport.getInputData().get("_HostTransactionCode");

        String host = this.host;
        // Each map is optional and consulted on its own. A null map or a missing code keeps the
        // default, so a code can override only its port, for example.
        if(hostMapping != null) {
            String tmp = (String)hostMapping.get(trsCode);
            if(tmp != null) {
                host = tmp;
            }
        }

        int port = this.port;
        if(portMapping != null) {
            String tmp = (String)portMapping.get(trsCode);
            if(tmp != null) {
                // Mapped ports and timeouts are strings parsed here, and a non-numeric value
                // throws NumberFormatException. Example: with port 9000 and portMapping
                // {"1001"="9100"}, code 1001 gets 9100 and code 2002 gets 9000.
                port = Integer.parseInt(tmp);
            }
        }
        int timeout = this.timeout;
        if(timeoutMapping != null) {
            String tmp = (String)this.timeoutMapping.get(trsCode);
            if(tmp != null) {
                timeout = Integer.parseInt(tmp);
            }
        }

        if(log.isDebugEnabled()) {
            StringBuffer content = new StringBuffer(" TrsCode:");
            content.append(trsCode).append(" host:").append(host).
                append(" port:").append(port).append(" timeout:")
                .append(timeout);
            log.debug(content.toString());
        }

        return createTransport(host, port, timeout).submit(parameter);
    }

    /**
     * @param host
     *            The host to set.
     */
    public void setHost(String host) {
        this.host = host;
    }

    /**
     * @param port
     *            The port to set.
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * @param timeout
     *            The timeout to set.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setTimeoutMapping(Map timeoutMapping) {
        this.timeoutMapping = timeoutMapping;
    }

    public void setHostMapping(Map hostMapping) {
        this.hostMapping = hostMapping;
    }

    public void setPortMapping(Map portMapping) {
        this.portMapping = portMapping;
    }

}
