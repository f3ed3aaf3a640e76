/*
 * Holds one row of the login-control table as plain mutable fields with no checks of its own: type
 * and state classify the row, counter carries its count and accessDate a SQL timestamp, while
 * serverId is stored as given.
 */
package com.melvitix.ibs.lc;

import java.sql.Timestamp;

/**
 * A row of the login-control table: an online user (type "S") or a failure counter (type "F"),
 * active while its state is "1".
 */
public class LCRecord {
    private String uniqueId;
    /**
     * Null until set; nothing in this class fills it in.
     */
    private Timestamp accessDate;
    /**
     * A plain int, so a row built without setCounter reads 0.
     */
    private int counter;
    private String type;
    private String state;
    private String serverId;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Timestamp getAccessDate() {
        return accessDate;
    }

    public void setAccessDate(Timestamp accessDate) {
        this.accessDate = accessDate;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }
}
