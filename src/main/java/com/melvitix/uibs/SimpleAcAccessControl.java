package com.melvitix.uibs;

import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The user's accounts whose permission holds the configured letter (any, when none is set) and
 * whose type is in the user's rule AcAccessControl/&lt;product&gt;.&lt;field&gt;.AcType, else
 * AcAccessControl/&lt;field&gt;.AcType (any type, when neither is set).
 */
public class SimpleAcAccessControl implements AcAccessControl {
    private CachedBankRuleAttribute cachedBankRuleAttribute;
    private String permission;

    public List getList(IbsUser user, String productId, String fieldName) {
        BankSysRule rule = cachedBankRuleAttribute.getSetRuleWithNull(user, "AcAccessControl",
                new StringBuffer(String.valueOf(productId)).append('.').append(fieldName).append(".AcType").toString());
        if (rule == null) {
            rule = cachedBankRuleAttribute.getSetRuleWithNull(user, "AcAccessControl", fieldName + ".AcType");
        }
        Set types = rule == null ? null : (Set) rule.getCachedRuleBean();
        List list = new ArrayList();
        if (user.getAccounts() != null) {
            for (Iterator i = user.getAccounts().iterator(); i.hasNext();) {
                Account account = (Account) i.next();
                if ((permission == null || String.valueOf(account.getPermission()).indexOf(permission) >= 0)
                        && (types == null || types.contains(account.getType()))) {
                    list.add(account);
                }
            }
        }
        return list;
    }

    public Account check(IbsUser user, String productId, String fieldName, String acNo) {
        for (Iterator i = getList(user, productId, fieldName).iterator(); i.hasNext();) {
            Account account = (Account) i.next();
            if (account.getId().equals(acNo)) {
                return account;
            }
        }
        return null;
    }

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute cachedBankRuleAttribute) {
        this.cachedBankRuleAttribute = cachedBankRuleAttribute;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}
