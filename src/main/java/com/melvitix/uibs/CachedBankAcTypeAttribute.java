package com.melvitix.uibs;

import java.util.Map;

/**
 * The attributes of each bank account type (rule.loadBankAcType: BankAcType, AcType, ...).
 */
public class CachedBankAcTypeAttribute extends SqlMapCachedData {
    public CachedBankAcTypeAttribute() {
        super("rule.loadBankAcType", "BankAcType");
    }

    /**
     * The row of the bank account type, with "AcType"; null for an unknown one.
     */
    public Map getResource(String bankAcType) {
        return (Map) getRow(bankAcType);
    }
}
