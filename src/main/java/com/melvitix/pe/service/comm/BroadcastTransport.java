package com.melvitix.pe.service.comm;

import com.melvitix.pe.service.comm.tcp.SimpleTcpTransport;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends each request to every peer (address:port) on a SimpleTcpTransport, as the relay sends to
 * a TCP channel, and answers null: the peers' replies are dropped, and a peer that cannot be
 * reached (one not started yet) is logged and passed over. timeout in ms (0: none).
 */
public class BroadcastTransport implements Transport {
    private final Log log = LogFactory.getLog(getClass());
    private String[] peers = new String[0];
    private int timeout;

    public Object submit(Object data) {
        for (int i = 0; i < peers.length; i++) {
            SimpleTcpTransport transport = new SimpleTcpTransport();
            int colon = peers[i].lastIndexOf(':');
            transport.setHost(peers[i].substring(0, colon));
            transport.setPort(Integer.parseInt(peers[i].substring(colon + 1)));
            transport.setTimeout(timeout);
            try {
                transport.submit(data);
            } catch (CommunicationException e) {
                log.warn("not sent to " + peers[i] + ": " + e.getCause());
            }
        }
        return null;
    }

    /**
     * The peers, address:port each; a comma-separated list in Spring's files, none when empty.
     */
    public void setPeers(String[] peers) {
        this.peers = peers;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
