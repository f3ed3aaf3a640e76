/*
 * Holds a transaction's state for Context implementations: a name-to-value data map, plus the
 * transaction id, user, locale, start time, a free variable and a state. The typed getters read
 * the map and convert what they find, so a request's String[], a Collection or a Number can each
 * be read as text, arrays or integers. Subclasses supply the transaction config, client info and
 * session.
 */
package com.melvitix.pe.core;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractContext implements Context {
    private final Map data = new HashMap();
    private String transactionId;
    private User user;
    private Object variable;
    private int state;
    /**
     * setLocale ignores null, and the field starts at the JVM default, so getLocale never returns
     * null.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Taken when the context object is created; setTimestamp can replace it, even with null.
     */
    private Timestamp timestamp = new Timestamp(System.currentTimeMillis());

    public Object getData(String name) {
        return data.get(name);
    }

    public void setData(String name, Object value) {
        data.put(name, value);
    }

    public Map getDataMap() {
        return new HashMap(data);
    }

    public void setDataMap(Map map) {
        if (map != null) {
            data.putAll(map);
        }
    }

    /**
     * The first of several values, or the value's text.
     */
    public String getString(String name) {
        Object value = data.get(name);
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            // An empty array reads as null, like a missing name.
            return values.length == 0 ? null : values[0];
        }
        return value == null ? null : value.toString();
    }

    public String[] getStringArray(String name) {
        Object value = data.get(name);
        if (value == null || value instanceof String[]) {
            return (String[]) value;
        }
        if (value instanceof Collection) {
            // The Collection must hold only Strings, or toArray throws ArrayStoreException.
            return (String[]) ((Collection) value).toArray(new String[0]);
        }
        // Any other value, e.g. an Integer 5, becomes the one-element array {"5"}.
        return new String[]{value.toString()};
    }

    /**
     * Converts a number or a request string; an empty string is no value.
     */
    public Integer getInteger(String name) {
        Object value = data.get(name);
        if (value instanceof Integer) {
            return (Integer) value;
        }
        // Other numbers truncate toward zero: a Double 2.9 gives 2.
        if (value instanceof Number) {
            return new Integer(((Number) value).intValue());
        }
        String text = getString(name);
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        // Text such as " 42 " gives 42; text that is not a number throws NumberFormatException to
        // the caller.
        return Integer.valueOf(text.trim());
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        if (locale != null) {
            this.locale = locale;
        }
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Object getVariable() {
        return variable;
    }

    public void setVariable(Object variable) {
        this.variable = variable;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String toString() {
        return transactionId + data;
    }
}
