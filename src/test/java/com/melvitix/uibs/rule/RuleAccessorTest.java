/*
 * Tests the RuleAccessor bean with user type P or E. Single lookups take a trailing boolean that
 * lets a level fall back to the rule above it. List lookups are compared through defs, which
 * renders each rule as id=def. When the flag is true, the list holds the level's rules in place of
 * the system rules.
 */
package com.melvitix.uibs.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;

import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * The rules read from the tables on each call, by user type.
 */
public class RuleAccessorTest {

    private RuleAccessor accessor() {
        return (RuleAccessor) IbsTest.context().getBean("ruleAccessor");
    }

    /**
     * Joins the rules as "id=def" separated by spaces, in list order, with the trailing space
     * trimmed; an empty list gives "".
     */
    private String defs(List rules) {
        StringBuffer defs = new StringBuffer();
        for (Iterator i = rules.iterator(); i.hasNext();) {
            BankSysRule rule = (BankSysRule) i.next();
            defs.append(rule.getRuleId()).append('=').append(rule.getRuleDef()).append(' ');
        }
        return defs.toString().trim();
    }

    @Test
    public void singleRulesFallBackOnlyWhenAccepted() {
        assertEquals("S", accessor().getSysRule("P", "HelpDef", "Mode").getRuleDef());
        assertNull(accessor().getSysRule("E", "HelpDef", "Mode"));
        // Bank 1 has its own Mode, D; bank 2 has none, so it gives null without fallback and the
        // system's S with it.
        assertEquals("D", accessor().getBankRule("1", "P", "HelpDef", "Mode", false).getRuleDef());
        assertNull(accessor().getBankRule("2", "P", "HelpDef", "Mode", false));
        assertEquals("S", accessor().getBankRule("2", "P", "HelpDef", "Mode", true).getRuleDef());
        // Bank 1's welcome for branch 1 exists only by fallback, so false gives null.
        assertEquals("/WEB-INF/jsp/welcome.jsp?page=first-bank", accessor().getBranchRule("1", "P", "DynamicURL", "welcome", true).getRuleDef());
        assertNull(accessor().getBranchRule("1", "P", "DynamicURL", "welcome", false));
        assertEquals("/WEB-INF/jsp/welcome.jsp?page=dept-3", accessor().getDeptRule("4", "P", "DynamicURL", "welcome", true).getRuleDef());
        assertNull(accessor().getDeptRule("4", "P", "DynamicURL", "welcome", false));
        assertEquals("/WEB-INF/jsp/welcome.jsp?page=branch-0102", accessor().getDeptRule("2", "P", "DynamicURL", "welcome", true).getRuleDef());
    }

    @Test
    public void listsReplaceSystemRulesAndDropTheOthers() {
        assertEquals("PayAcNo.AcType=SAV,CHK PayAcNo.BeanId=SimplePayerAcAccessControl PayerAcNo.AcType=SAV,CHK",
                defs(accessor().getBankRule("1", "P", "AcAccessControl", true)));
        assertEquals("Transfer.PayAcNo.AcType=SAV Transfer.PayerAcNo.AcType=SAV", defs(accessor().getBankRule("1", "P", "AcAccessControl", false)));
        // get(3) relies on the list's order: the fourth entry of department 4's list with fallback
        // is its welcome rule.
        assertEquals("/WEB-INF/jsp/welcome.jsp?page=dept-3", ((BankSysRule) accessor().getDeptRule("4", "P", "DynamicURL", true).get(3)).getRuleDef());
        assertEquals("welcome=/WEB-INF/jsp/welcome.jsp?page=dept-1", defs(accessor().getDeptRule("1", "P", "DynamicURL", false)));
        assertEquals("welcome=/WEB-INF/jsp/welcome.jsp?page=branch-0102", defs(accessor().getBranchRule("2", "P", "DynamicURL", false)));
    }
}
