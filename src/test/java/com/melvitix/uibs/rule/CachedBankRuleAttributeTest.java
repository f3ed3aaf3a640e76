/*
 * Tests CachedBankRuleAttribute, both the shared bean from IbsTest.context and private copies
 * built by newCache. welcome runs the welcome transaction and returns _dynamicViewReferer, the
 * page chosen by the DynamicURL welcome rule, so the page shows which level answered. Tests that
 * change a rule through BankRuleModify put the old definition back in a finally block and refresh
 * the shared bean. This leaves the stored rules as the other tests expect them.
 */
package com.melvitix.uibs.rule;

import static com.melvitix.uibs.Users.load;
import static com.melvitix.uibs.Users.rules;
import static com.melvitix.uibs.Users.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.PeRuntimeException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.junit.Test;

public class CachedBankRuleAttributeTest {
    private static final String PAGE = "/WEB-INF/jsp/welcome.jsp?page=";

    private CachedBankRuleAttribute cache() {
        return (CachedBankRuleAttribute) IbsTest.context().getBean("cachedBankRuleAttribute");
    }

    /**
     * With no user the bank comes from BankId; IbsTest.data() with no arguments sends none.
     */
    private String welcome(IbsUser user, String bankId) {
        return (String) IbsTest.run("welcome", user, bankId == null ? IbsTest.data() : IbsTest.data("BankId", bankId))
                .getData("_dynamicViewReferer");
    }

    @Test
    public void userRuleComesThroughTheWholeChainAndAChangeAfterTheRefresh() {
        assertEquals(PAGE + "dept-1", welcome(load("zhangsan"), null));
        assertEquals(PAGE + "branch-0102", welcome(load("lisi"), null));
        // Starting from user(1, 1, 4), each step removes the level that answered: user rules give
        // user, then cif rules give cif, then the department's rule gives dept-3.
        IbsUser user = user(new Integer(1), new Integer(1), new Integer(4));
        user.setUserRules(rules("DynamicURL", "welcome", PAGE + "user"));
        user.getCif().setCifRules(rules("DynamicURL", "welcome", PAGE + "cif"));
        assertEquals(PAGE + "user", welcome(user, null));
        user.setUserRules(null);
        assertEquals(PAGE + "cif", welcome(user, null));
        user.getCif().setCifRules(null);
        assertEquals(PAGE + "dept-3", welcome(user, null));
        assertEquals(PAGE + "branch-0102", welcome(user(new Integer(1), new Integer(2), null), null));
        // Fewer integers go further down the chain: (1, 2, null) stops at branch-0102, (1, 1,
        // null) at bank 001's first-bank, and (2, null, null) at default.
        assertEquals(PAGE + "first-bank", welcome(user(new Integer(1), new Integer(1), null), null));
        assertEquals(PAGE + "default", welcome(user(new Integer(2), null, null), null));
        assertEquals(PAGE + "first-bank", welcome(null, "001"));
        assertEquals(PAGE + "default", welcome(null, "002"));

        // This changes the stored rule only; the shared cache keeps first-bank until refresh,
        // which is why refresh comes before the check.
        IbsTest.run("BankRuleModify", "BankId", "001", "RuleType", "DynamicURL", "RuleId", "welcome",
                "RuleDef", PAGE + "changed");
        try {
            cache().refresh();
            assertEquals(PAGE + "changed", welcome(null, "001"));
        } finally {
            IbsTest.run("BankRuleModify", "BankId", "001", "RuleType", "DynamicURL", "RuleId", "welcome",
                    "RuleDef", PAGE + "first-bank");
            cache().refresh();
        }
    }

    /**
     * A cache of its own, which no timer refreshes.
     */
    private CachedBankRuleAttribute newCache(int version) throws Exception {
        // afterPropertiesSet runs last, after every setter, as a Spring container would run it.
        CachedBankRuleAttribute cache = new CachedBankRuleAttribute();
        cache.setSqlMap(IbsTest.sqlMap());
        cache.setVersion(version);
        cache.setUsingDeptRule(true);
        cache.afterPropertiesSet();
        return cache;
    }

    @Test
    public void aChangeIsSeenOnlyAfterTheRefresh() throws Exception {
        CachedBankRuleAttribute cache = newCache(1);
        assertEquals("2", cache.getResource("2", "MultiViewVersion", "prelogin").getRuleDef());
        IbsTest.run("BankRuleModify", "BankId", "002", "RuleType", "MultiViewVersion", "RuleId", "prelogin", "RuleDef", "D");
        try {
            // The stored rule is already D here, yet this cache still answers 2 until refresh.
            assertEquals("2", cache.getResource("2", "MultiViewVersion", "prelogin").getRuleDef());
            cache.refresh();
            assertEquals("D", cache.getResource("2", "MultiViewVersion", "prelogin").getRuleDef());
        } finally {
            IbsTest.run("BankRuleModify", "BankId", "002", "RuleType", "MultiViewVersion", "RuleId", "prelogin", "RuleDef", "2");
            // The shared bean is refreshed too, so it holds the restored row.
            cache().refresh();
        }
    }

    @Test
    public void aMissingRuleThrowsOrGivesNull() {
        // getResourceWithNull gives null for a missing rule, whether it is asked by bank id or by
        // user; getResource throws instead.
        assertNull(cache().getResourceWithNull("1", "DynamicURL", "nothing"));
        assertNull(cache().getResourceWithNull(user(new Integer(1), new Integer(1), new Integer(4)), "Nothing", "x"));
        try {
            cache().getResource("1", "DynamicURL", "nothing");
            fail();
        } catch (PeRuntimeException e) {
            assertEquals("Sys_Rule_Not_Set", e.getMessageKey());
            // The arguments are the bank id, rule type and rule id exactly as passed.
            assertEquals(Arrays.asList(new Object[]{"1", "DynamicURL", "nothing"}), Arrays.asList(e.getArgs()));
        }
    }

    @Test
    public void mergedRulesLayerTheLevelsOnANewMap() {
        IbsUser user = user(new Integer(1), new Integer(1), new Integer(4));
        user.setUserRules(rules("DynamicURL", "extra", "u"));
        // Department 4's welcome overrides the bank's, and the user's extra rule is added. The
        // bank's own map still lacks extra afterwards, so the merge does not write into the cached
        // bank map.
        Map merged = cache().getResource(user, "DynamicURL");
        assertEquals(PAGE + "dept-3", ((BankSysRule) merged.get("welcome")).getRuleDef());
        assertEquals("/WEB-INF/jsp/prelogin.jsp?page=first-bank-personal", ((BankSysRule) merged.get("prelogin.P")).getRuleDef());
        assertEquals("/WEB-INF/jsp/prelogin.jsp?page=enterprise", ((BankSysRule) merged.get("prelogin.E")).getRuleDef());
        assertEquals("u", ((BankSysRule) merged.get("extra")).getRuleDef());
        assertNull(cache().getResource("1", "DynamicURL").get("extra"));
    }

    @Test
    public void version2DepartmentsFallBackToTheBank() throws Exception {
        CachedBankRuleAttribute v2 = newCache(2);
        // Under version 2 department 4 keeps its own rule, but department 2 falls back to bank
        // first-bank, while the version 1 shared cache gives branch-0102 for the same department.
        assertEquals(PAGE + "dept-3", v2.getDeptRuleWithNull("4", "DynamicURL", "welcome").getRuleDef());
        assertEquals(PAGE + "first-bank", v2.getDeptRuleWithNull("2", "DynamicURL", "welcome").getRuleDef());
        assertEquals(PAGE + "branch-0102", cache().getDeptRuleWithNull("2", "DynamicURL", "welcome").getRuleDef());
        assertEquals(PAGE + "first-bank", v2.getResourceWithNull(user(new Integer(1), new Integer(2), null),
                "DynamicURL", "welcome").getRuleDef());
        try {
            // Version 2 has no branch level, so asking for it throws.
            v2.getBranchRuleWithNull("2", "DynamicURL", "welcome");
            fail();
        } catch (PeRuntimeException e) {
            assertEquals("unsupported_method", e.getMessageKey());
        }
    }

    @Test
    public void fieldFiltersCarryABooleanAndSetRulesCacheTheirSet() throws Exception {
        CachedBankRuleAttribute cache = newCache(1);
        // A FieldFilter rule's cached bean is a Boolean, TRUE for bank 2 and FALSE for bank 1.
        assertEquals(Boolean.TRUE, cache.getResource("2", "FieldFilter", "Common.PageNo").getCachedRuleBean());
        assertEquals(Boolean.FALSE, cache.getResource("1", "FieldFilter", "Common.PageNo").getCachedRuleBean());
        BankSysRule rule = cache.getSetRule("1", "TrsDef", "Transfer.Currencies");
        assertEquals(new HashSet(Arrays.asList(new String[]{"CNY", "USD"})), rule.getCachedRuleBean());
        // assertSame shows that banks 1 and 2 share one cached Set instance for this rule, not
        // equal copies.
        assertSame(rule.getCachedRuleBean(), cache.getSetRule("2", "TrsDef", "Transfer.Currencies").getCachedRuleBean());
    }
}
