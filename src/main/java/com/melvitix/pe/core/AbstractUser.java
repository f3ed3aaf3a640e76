package com.melvitix.pe.core;

import java.io.Serializable;

public abstract class AbstractUser implements User, Serializable {
    private String userId;
    private String uniqueId;
    private Role role;
    private Object clientCertificate;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Defaults to the user id.
     */
    public String getUniqueId() {
        return uniqueId == null ? userId : uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /**
     * The user's role: what the user may do (the menus it sees).
     */
    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    /**
     * The client certificate the user logged in with, or null.
     */
    public Object getClientCertificate() {
        return clientCertificate;
    }

    public void setClientCertificate(Object clientCertificate) {
        this.clientCertificate = clientCertificate;
    }

    /**
     * Copies the common user state from another user.
     */
    public void setUser(User user) {
        userId = user.getUserId();
        uniqueId = user.getUniqueId();
    }
}
