package com.melvitix.uibs;

import com.melvitix.IbsTest;
import com.melvitix.ibs.CifImpl;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.UserManager;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Collections;
import java.util.Map;

/**
 * Users of data.sql as login loads them (otpUserManager), and rule maps of users and CIFs.
 */
public class Users {
    public static IbsUser load(String userId) {
        ContextImpl context = new ContextImpl(null);
        context.setData("UserId", userId);
        try {
            return (IbsUser) ((UserManager) IbsTest.context().getBean("otpUserManager")).getUser(context);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * zhangsan (customer C0001 and its accounts), moved to the bank, branch and department seqs.
     */
    public static IbsUser user(Object bankSeq, Object branchSeq, Object deptSeq) {
        IbsUser user = load("zhangsan");
        CifImpl cif = (CifImpl) user.getCif();
        cif.setBankSeq(bankSeq);
        cif.setBranchSeq(branchSeq);
        cif.setDeptSeq(deptSeq);
        return user;
    }

    /**
     * A rule map of one rule, the shape of user and CIF rules.
     */
    public static Map rules(String ruleType, String ruleId, String ruleDef) {
        BankSysRule rule = new BankSysRule();
        rule.setRuleType(ruleType);
        rule.setRuleId(ruleId);
        rule.setRuleDef(ruleDef);
        return CachedBankRuleAttribute.convertList2RuleMap(Collections.singletonList(rule));
    }
}
