/*
 * Resolves only the page-number variables for a page tag, using the same bank lookup and PageNo
 * rules as the common resolver but without field filters. The bank sequence comes from the
 * logged-in user, or else from the request's BankId. The transaction's TrsDef rule then decides
 * whether PageNo is published, and the bank's Common.PageNo FieldFilter switch sets PageNoEnabled.
 */
package com.melvitix.uibs.tag.varresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.tag.DynamicVariableResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Resolver for page no.
 */
public class PageNoVarResolver implements DynamicVariableResolver {
    private CachedBankRuleAttribute ruleAttribute;
    private CachedBankPool bankPool;

    @Override
    public Map getVariables(Context ctx, Object req, Object res) {
        IbsUser user = (IbsUser) ctx.getUser();
        String bankSeq;
        if (user != null) {
            bankSeq = String.valueOf(user.getCif().getBankSeq());
        } else {
            String bankId = ctx.getString("BankId");
            if (bankId == null) {
                // Anonymous requests must carry a BankId that the bank pool knows; otherwise no
                // bank rules can be read.
                throw new PeRuntimeException("uibs.both_user_and_bankid_is_null");
            }
            Bank bank = bankPool.getResource(bankId);
            if (bank == null) {
                throw new PeRuntimeException("uibs.invalid_bankid");
            }
            bankSeq = bank.getBankSeq().toString();
        }
        //common:PageNo
        String key = new StringBuffer(ctx.getTransactionId()).append('.').append("PageNo").toString();
        BankSysRule trsRule = ruleAttribute.getResourceWithNull(bankSeq, "TrsDef", key);

        // Without a PageNo rule for this transaction, the map holds just PageNoEnabled=FALSE and
        // no PageNo entry.
        if (trsRule != null) {
            String pageNo = trsRule.getRuleDef();
            //get configuration
            String flag = ruleAttribute.getResource(bankSeq, "FieldFilter", "Common.PageNo").getRuleDef();
            Map map = new HashMap();
            map.put("PageNo", pageNo);
            // The switch is compared exactly with Y; any other value disables page numbers.
            if (flag.equals("Y")) {
                map.put("PageNoEnabled", Boolean.TRUE);
            } else {
                map.put("PageNoEnabled", Boolean.FALSE);
            }
            return map;
        } else {
            Map map = new HashMap(1);
            map.put("PageNoEnabled", Boolean.FALSE);
            return map;
        }
    }

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute ruleAttribute) {
        this.ruleAttribute = ruleAttribute;
    }

    public void setCachedBankPool(CachedBankPool bankPool) {
        this.bankPool = bankPool;
    }

}
