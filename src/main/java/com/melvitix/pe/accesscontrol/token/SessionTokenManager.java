package com.melvitix.pe.accesscontrol.token;

import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.SessionUpdatableContext;

import java.security.SecureRandom;

/**
 * Issues a token of random digits and keeps it in the session (attribute sessionName); a check
 * compares the data field fieldName with it and uses it up.
 */
public class SessionTokenManager implements TokenManager {
    private final SecureRandom random = new SecureRandom();
    private int length = 6;
    private String sessionName = "_Token";
    private String fieldName = "Token";

    public Token createToken(Context context) {
        StringBuffer digits = new StringBuffer();
        for (int i = 0; i < length; i++) {
            digits.append(random.nextInt(10));
        }
        Token token = new SessionToken(digits.toString(), System.currentTimeMillis());
        ((SessionUpdatableContext) context).setSessionAttribute(sessionName, token);
        return token;
    }

    /**
     * 1 when the field equals the session's token, else 0; either way the token is gone after.
     */
    public int verifyToken(Context context) {
        Token token = (Token) context.getSessionAttribute(sessionName);
        ((SessionUpdatableContext) context).removeSessionAttribute(sessionName);
        return token != null && token.getUniqueId().equals(context.getString(fieldName)) ? 1 : 0;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    private static class SessionToken implements Token {
        private static final long serialVersionUID = 1L;
        private final String uniqueId;
        private final long accessDate;

        SessionToken(String uniqueId, long accessDate) {
            this.uniqueId = uniqueId;
            this.accessDate = accessDate;
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public long getAccessDate() {
            return accessDate;
        }
    }
}
