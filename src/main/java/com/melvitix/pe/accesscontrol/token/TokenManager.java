package com.melvitix.pe.accesscontrol.token;

import com.melvitix.pe.core.Context;

/**
 * Issues tokens and checks the answer to them.
 */
public interface TokenManager {
    Token createToken(Context context);

    /**
     * 1 when the context's answer is right.
     */
    int verifyToken(Context context);
}
