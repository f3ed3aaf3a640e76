package com.melvitix.pe.common.security;

/**
 * A user that can switch the dynamic password off for itself.
 */
public interface DynamicPasswordEnabled {
    boolean isDynamicPasswordEnabled();
}
