package com.melvitix.pe.core;

import java.io.Serializable;

public class ClientInfoImpl implements ClientInfo, Serializable {
    private String channelId;
    private String remoteAddr;
    private String agent;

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
}
