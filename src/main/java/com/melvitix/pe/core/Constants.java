package com.melvitix.pe.core;

/**
 * Names the framework itself keeps.
 */
public class Constants {
    /** The session attribute of the logged-in user. */
    public static final String SESSION_USER = "_SessionUser";
    /** The request attribute of the context a page is rendered from. */
    public static final String REQUEST_CONTEXT = "_Context";
}
