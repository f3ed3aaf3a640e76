/*
 * Writes a journal record the way WriteJournal does, but sets the journal status to
 * preSubmitJnlStatus, default "9".
 */
package com.melvitix.ibs.journal;

import com.melvitix.pe.core.Context;

import java.util.Map;

/**
 * 该类对交易数据进行前台报文（外部数据）的解析并写入交易（预）记录表。
 */
public class PreSubmitJournal extends WriteJournal {
    private String preSubmitJnlStatus = "9";

    protected void prepareJnlData(Context context, Map map) {
        // This hook runs before WriteJournal's default-status check, so this value replaces any
        // "_JnlStatus" in the data, and the default applies only if this field was set to null.
        map.put("_JnlStatus", preSubmitJnlStatus);
    }

    public void setPreSubmitJnlStatus(String preSubmitJnlStatus) {
        this.preSubmitJnlStatus = preSubmitJnlStatus;
    }
}
