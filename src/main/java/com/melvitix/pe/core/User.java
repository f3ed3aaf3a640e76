package com.melvitix.pe.core;

public interface User {
    String getUserId();

    /**
     * The key the user is registered under in the online and failure lists.
     */
    String getUniqueId();
}
