package com.melvitix.pe.core;

import com.melvitix.pe.trsflow.TrsFlowContext;

import java.util.HashMap;
import java.util.Map;

public class ContextImpl extends AbstractContext implements SessionUpdatableContext, TransactionConfigAware {
    /** The session attribute of the active transaction flow. */
    public static final String TRS_FLOW = "_TrsFlowContext";

    private TransactionConfig transactionConfig;
    private ClientInfo clientInfo;
    private final Map session = new HashMap();

    /**
     * A context with no transaction yet: it starts with empty data and the current time.
     */
    public ContextImpl(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public ContextImpl(String transactionId, TransactionConfig transactionConfig, ClientInfo clientInfo) {
        this(clientInfo);
        setTransactionId(transactionId);
        this.transactionConfig = transactionConfig;
    }

    public TransactionConfig getTransactionConfig() {
        return transactionConfig;
    }

    public void setTransactionConfig(TransactionConfig transactionConfig) {
        this.transactionConfig = transactionConfig;
    }

    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * The session attributes of the request; the channel writes them back after the run.
     */
    public Map getSession() {
        return session;
    }

    public Object getSessionAttribute(String name) {
        return session.get(name);
    }

    public void setSessionAttribute(String name, Object value) {
        session.put(name, value);
    }

    public void removeSessionAttribute(String name) {
        session.remove(name);
    }

    public TrsFlowContext getTrsFlowContext() {
        return (TrsFlowContext) session.get(TRS_FLOW);
    }

    public TrsFlowContext beginTrsFlow() {
        TrsFlowContext flow = new TrsFlowContext();
        session.put(TRS_FLOW, flow);
        return flow;
    }
}
