package com.melvitix.pe.core;

/**
 * Marks an exception as a validation rejection (journal status "2").
 */
public interface ValidationMessage {
}
