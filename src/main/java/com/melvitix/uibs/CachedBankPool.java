package com.melvitix.uibs;

/**
 * The banks by their id (rule.loadBank).
 */
public class CachedBankPool extends SqlMapCachedData {
    public CachedBankPool() {
        super("rule.loadBank", "bankId");
    }

    /**
     * The bank of the id, or null for an unknown id.
     */
    public Bank getResource(String bankId) {
        return (Bank) getRow(bankId);
    }
}
