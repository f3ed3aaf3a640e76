package com.melvitix.pe.core;

import java.io.Serializable;

public class ClientInfoImpl implements ClientInfo, Serializable {
    private String channelId;
    private String remoteAddr;
    private Object[] certificates;

    /**
     * The agent (the client's program, as IbsTrsAgent and the channels name it) is not kept.
     */
    public ClientInfoImpl(String channelId, String remoteAddr, String agent) {
        this.channelId = channelId;
        this.remoteAddr = remoteAddr;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getRemoteAddr() {
        return remoteAddr;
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
