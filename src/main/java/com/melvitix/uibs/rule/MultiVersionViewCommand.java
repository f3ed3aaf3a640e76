/*
 * Chain command that picks an alternate view for the current transaction per bank. It takes the
 * bank sequence from the context's BankId or from the logged-in user's customer record, then reads
 * that bank's MultiViewVersion rule for the transaction. When the version is not "D", it looks up
 * a MultiViewURL system rule keyed by transaction id and version and stores a non-blank URL as
 * _dynamicViewReferer. Every path that returns gives false.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.chain.Command;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 多套前端的命令实现类
 *
 */
public class MultiVersionViewCommand implements Command {
    private CachedBankRuleAttribute cachedBankRuleAttribute;
    private CachedBankPool cachedBankPool;

    protected Log log = LogFactory.getLog(getClass());

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute cachedBankRuleAttribute) {
        this.cachedBankRuleAttribute = cachedBankRuleAttribute;
    }

    public boolean execute(Context context, Map args) throws PeException {
        BankSysRule rule = null;
        String bankSeq = context.getString("BankId");
        // A blank BankId falls back to the user's bank. With neither available, a
        // PeRuntimeException reports the transaction id.
        if (bankSeq == null || bankSeq.trim().length() <= 0) {
            IbsUser ibsUser = (IbsUser) context.getUser();
            if (ibsUser == null)
                throw new PeRuntimeException("uibs.both_user_and_bankid_is_null", new Object[]{context.getTransactionId()});
            bankSeq = ibsUser.getCif().getBankSeq().toString();
        } else {
            // A given BankId is turned into that bank's sequence. An unknown bank ends the command
            // with no view change.
            Bank bank = cachedBankPool.getResource(bankSeq);
            if (bank == null)
                return false;
            else
                bankSeq = String.valueOf(bank.getBankSeq());
        }

        rule = cachedBankRuleAttribute.getResourceWithNull(bankSeq, "MultiViewVersion", context.getTransactionId());
        if (rule == null)
            return false;

        String multViewVer = rule.getRuleDef();
        if (multViewVer.equals("D"))
            return false;

        // Example: transaction Transfer with version 2 looks up key "Transfer.2".
        String multViewURLKey = new StringBuffer(context.getTransactionId()).append(".").append(multViewVer).toString();

        rule = cachedBankRuleAttribute.getSysResource("MultiViewURL", multViewURLKey);
        // The definition is trimmed, so a whitespace-only URL leaves _dynamicViewReferer unset.
        String multViewURL = rule.getRuleDef().trim();
        if (multViewURL.length() > 0) {
            context.setData("_dynamicViewReferer", multViewURL);
        }


        return false;
    }


    public void setCachedBankPool(CachedBankPool cachedBankPool) {
        this.cachedBankPool = cachedBankPool;
    }
}
