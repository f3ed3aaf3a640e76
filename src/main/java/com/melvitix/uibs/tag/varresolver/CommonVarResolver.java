/*
 * Builds the map of page-number and field-filter variables that a page tag can read for the
 * current request. It first fixes the bank sequence from the logged-in user's customer record, or
 * else from the request's BankId looked up in the bank pool. It then reads cached bank rules: the
 * transaction's PageNo rule, the bank-wide Common.PageNo switch, and the FieldFilter rules for the
 * transaction's product and for the transaction itself. The rule cache, bank pool and role pool
 * come in through setters and must be set before the first call.
 */
package com.melvitix.uibs.tag.varresolver;

import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.JdbcTrsGroupRole;
import com.melvitix.pe.channel.http.tag.DynamicVariableResolver;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Bank;
import com.melvitix.uibs.CachedBankPool;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Resolver for common parameters.
 */
public class CommonVarResolver implements DynamicVariableResolver {
    private CachedBankRuleAttribute ruleAttribute;
    private CachedBankPool bankPool;
    private JdbcTrsGroupRole rolePool;

    public void setRolePool(JdbcTrsGroupRole rolePool) {
        this.rolePool = rolePool;
    }

    @Override
    public Map getVariables(Context ctx, Object req, Object res) {
        IbsUser user = (IbsUser) ctx.getUser();
        String bankSeq;
        if (user != null) {
            // A logged-in user takes precedence, and BankId is read only for anonymous requests; a
            // missing or unknown id fails the request.
            bankSeq = String.valueOf(user.getCif().getBankSeq());
        } else {
            String bankId = ctx.getString("BankId");
            if (bankId == null) {
                throw new PeRuntimeException("uibs.both_user_and_bankid_is_null");
            }
            Bank bank = bankPool.getResource(bankId);
            if (bank == null) {
                throw new PeRuntimeException("uibs.invalid_bankid");
            }
            bankSeq = bank.getBankSeq().toString();
        }
        Map map = new HashMap();
        String trsCode = ctx.getTransactionId();
        String productId = rolePool.getProductIdByTrsCode(trsCode);
        //common:PageNo
        String key = new StringBuffer(ctx.getTransactionId()).append('.').append("PageNo").toString();
        BankSysRule trsRule = ruleAttribute.getResourceWithNull(bankSeq, "TrsDef", key);

        if (trsRule != null) {
            String pageNo = trsRule.getRuleDef();
            //get configuration
            String flag = ruleAttribute.getResource(bankSeq, "FieldFilter", "Common.PageNo").getRuleDef();
            map.put("PageNo", pageNo);
            // Only the exact string Y enables page numbers. Any other value, lowercase y included,
            // gives FALSE while PageNo is still exposed.
            if (flag.equals("Y")) {
                map.put("PageNoEnabled", Boolean.TRUE);
            } else {
                map.put("PageNoEnabled", Boolean.FALSE);
            }
        } else {
            map.put("PageNoEnabled", Boolean.FALSE);
        }
        //bank filter
        Map filters;
        if (user != null) {
            // Product-level filters go in first, so transaction-level entries with the same key,
            // put afterwards, override them.
            filters = ruleAttribute.getResourceByNamespace(user, "FieldFilter", productId);
        } else {
            filters = ruleAttribute.getResourceByNamespace(bankSeq, "FieldFilter", productId);
        }
        for (Iterator it = filters.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            // Each entry exposes the rule's cached bean, not its rule text.
            map.put(en.getKey(), ((BankSysRule) en.getValue()).getCachedRuleBean());
        }
        //trs filter
        if (user != null) {
            filters = ruleAttribute.getResourceByNamespace(user, "FieldFilter", trsCode);
        } else {
            filters = ruleAttribute.getResourceByNamespace(bankSeq, "FieldFilter", trsCode);
        }
        for (Iterator it = filters.entrySet().iterator(); it.hasNext();) {
            Map.Entry en = (Map.Entry) it.next();
            map.put(en.getKey(), ((BankSysRule) en.getValue()).getCachedRuleBean());
        }
        return map;
    }

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute ruleAttribute) {
        this.ruleAttribute = ruleAttribute;
    }

    public void setCachedBankPool(CachedBankPool bankPool) {
        this.bankPool = bankPool;
    }

}
