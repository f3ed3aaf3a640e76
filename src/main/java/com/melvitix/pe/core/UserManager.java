package com.melvitix.pe.core;

public interface UserManager {
    /**
     * Loads the user the request data names, or null when there is none.
     */
    User getUser(Context context) throws PeException;
}
