package com.melvitix.pe.core;

import com.melvitix.pe.trsflow.TrsFlowContext;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.Map;

/**
 * One running transaction: its data, user, client and configuration.
 */
public interface Context {
    Object getData(String name);

    void setData(String name, Object value);

    /**
     * A fresh copy of the data: changing it leaves the context as it is.
     */
    Map getDataMap();

    /**
     * Merges the entries into the data; keys that the map lacks stay.
     */
    void setDataMap(Map map);

    String getString(String name);

    String[] getStringArray(String name);

    Integer getInteger(String name);

    Locale getLocale();

    /**
     * The time the transaction started.
     */
    Timestamp getTimestamp();

    String getTransactionId();

    void setTransactionId(String transactionId);

    TransactionConfig getTransactionConfig();

    User getUser();

    void setUser(User user);

    ClientInfo getClientInfo();

    Object getVariable();

    void setVariable(Object variable);

    int getState();

    void setState(int state);

    Object getSessionAttribute(String name);

    /**
     * The multi-step flow this request belongs to, or null when none is active.
     */
    TrsFlowContext getTrsFlowContext();

    /**
     * Starts a new flow and returns it.
     */
    TrsFlowContext beginTrsFlow();
}
