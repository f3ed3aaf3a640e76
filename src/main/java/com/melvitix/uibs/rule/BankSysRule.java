/*
 * Holds one rule record with its definition, script and a slot for an object built from it. The
 * definition and script getters return an empty string instead of null, so callers can use them
 * without a null check.
 */
package com.melvitix.uibs.rule;

public class BankSysRule {
    private String ruleType;
    private String ruleId;
    private String ruleNamespace;
    private String localId;
    private String ruleDef;
    private String userType;
    private Integer entitySeq;
    /**
     * Callers such as AbstractWAPProvider cast this to the type they expect and parse ruleDef
     * themselves when it is null.
     */
    private Object cachedRuleBean;
    private String ruleScript;


    public String getRuleType() {
        return ruleType;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
        // The id is split at its first dot: "a.b.c" gives namespace "a" and localId "b_c". An id
        // with no dot, or one that starts with a dot, leaves both values as they were, which is
        // null on a fresh rule.
        int p = ruleId.indexOf('.');
        if (p > 0) {
            ruleNamespace = ruleId.substring(0, p);
            localId = ruleId.substring(p + 1).replace('.', '_');
        }
    }

    public String getRuleDef() {
        if (ruleDef == null)
            return "";
        return ruleDef;
    }

    public void setRuleDef(String ruleDef) {
        this.ruleDef = ruleDef;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getRuleScript() {
        if (ruleScript == null)
            return "";
        return ruleScript;
    }

    public void setRuleScript(String ruleScript) {
        this.ruleScript = ruleScript;
    }

    public Object getCachedRuleBean() {
        return cachedRuleBean;
    }

    public void setCachedRuleBean(Object cachedRuleBean) {
        this.cachedRuleBean = cachedRuleBean;
    }

    public Integer getEntitySeq() {
        return entitySeq;
    }

    public void setEntitySeq(Integer entitySeq) {
        this.entitySeq = entitySeq;
    }


    public String getRuleNamespace() {
        return ruleNamespace;
    }

    public String getLocalId() {
        return localId;
    }
}
