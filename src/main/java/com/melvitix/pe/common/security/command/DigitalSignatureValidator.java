package com.melvitix.pe.common.security.command;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

/**
 * Checks the digital signature sent with a transaction; a missing or wrong one throws a
 * ValidationException.
 */
public interface DigitalSignatureValidator {
    void verify(Context context) throws PeException;
}
