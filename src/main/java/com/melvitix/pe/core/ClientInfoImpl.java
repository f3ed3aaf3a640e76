package com.melvitix.pe.core;

import java.io.Serializable;

public class ClientInfoImpl implements ClientInfo, Serializable {
    private String channelId;
    private String remoteAddr;
    private String agent;
    private Object[] certificates;

    public ClientInfoImpl(String channelId, String remoteAddr, String agent) {
        this.channelId = channelId;
        this.remoteAddr = remoteAddr;
        this.agent = agent;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getAgent() {
        return agent;
    }

    /**
     * The client's certificates, as the request carries them; null when it has none.
     */
    public Object[] getCertificates() {
        return certificates;
    }

    public void setCertificates(Object[] certificates) {
        this.certificates = certificates;
    }
}
