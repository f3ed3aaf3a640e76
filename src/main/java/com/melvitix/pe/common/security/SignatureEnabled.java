package com.melvitix.pe.common.security;

/**
 * A user that can switch message signing off for itself.
 */
public interface SignatureEnabled {
    boolean isSignatureEnabled();
}
