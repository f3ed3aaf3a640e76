package com.melvitix.uibs;

/**
 * A bank of the BANK table, found by its id; its seq keys the bank's rules.
 */
public class Bank {
    private Integer bankSeq;
    private String bankId;

    public Integer getBankSeq() {
        return bankSeq;
    }

    public void setBankSeq(Integer bankSeq) {
        this.bankSeq = bankSeq;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }
}
