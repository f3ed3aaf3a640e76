package com.melvitix.uibs;

import com.melvitix.ibs.AccountImpl;
import com.melvitix.ibs.CifImpl;
import com.melvitix.ibs.IbsUser;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

/**
 * Users as login will load them: a Cif of the bank, branch and department seqs of data.sql,
 * customer C0001's accounts, and rule maps.
 */
public class Users {
    public static IbsUser user(Object bankSeq, Object branchSeq, Object deptSeq) {
        CifImpl cif = new CifImpl("C0001", "Zhang San", "Zhang San", null, null, "P", "0");
        cif.setBankId("001");
        cif.setBankSeq(bankSeq);
        cif.setBranchSeq(branchSeq);
        cif.setDeptSeq(deptSeq);
        IbsUser user = new IbsUser();
        user.setUserId("zhangsan");
        user.setLoginType("P");
        user.setCif(cif);
        user.setAccounts(Arrays.asList(new AccountImpl[]{
                new AccountImpl("6200010001", "CNY", "0", "0", "SAV", "QT"),
                new AccountImpl("6200010002", "CNY", "0", "0", "CHK", "QT"),
                new AccountImpl("6200010003", "USD", "1", "0", "SAV", "Q"),
                new AccountImpl("6200010004", "CNY", "0", "0", "FIX", "Q")}));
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
