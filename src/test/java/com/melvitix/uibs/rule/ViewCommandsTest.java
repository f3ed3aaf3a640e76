/*
 * Runs transactions through IbsTest.run with a bank id, a login type or a user, then checks three
 * things in the context: the view path left in _dynamicViewReferer, the LoginType filled in and
 * the exception stored under _Exception. Each test builds its own contexts and shares no state
 * with the others.
 */
package com.melvitix.uibs.rule;

import static com.melvitix.IbsTest.run;
import static com.melvitix.uibs.Users.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;

import org.junit.Test;

/**
 * RuleBasedDynamicViewCommand and MultiVersionViewCommand in the chain of ruleViewTemplate.
 */
public class ViewCommandsTest {
    /**
     * Prefix of every prelogin view expected here; the page name follows the "page=" parameter.
     */
    private static final String PAGE = "/WEB-INF/jsp/prelogin.jsp?page=";

    @Test
    public void preloginViewPerBankAndLoginTypeAndVersion() {
        assertEquals(PAGE + "first-bank-personal", run("prelogin", "BankId", "001", "LoginType", "P").getData("_dynamicViewReferer"));
        assertEquals(PAGE + "enterprise", run("prelogin", "BankId", "001", "LoginType", "E").getData("_dynamicViewReferer"));
        // Without a LoginType, bank 001 is expected to get "P" filled in, and with it the personal
        // page. Bank 002 gets "E" but the view "version2", so the login type alone does not decide
        // its page.
        Context ctx = run("prelogin", "BankId", "001");
        assertEquals("P", ctx.getData("LoginType"));
        assertEquals(PAGE + "first-bank-personal", ctx.getData("_dynamicViewReferer"));
        ctx = run("prelogin", "BankId", "002");
        assertEquals("E", ctx.getData("LoginType"));
        assertEquals(PAGE + "version2", ctx.getData("_dynamicViewReferer"));
    }

    @Test
    public void bankIdComesFirstAndAnUnknownOneSetsNoView() {
        // A user and BankId 002 in the data are expected to give welcome its default page.
        assertEquals("/WEB-INF/jsp/welcome.jsp?page=default",
                run("welcome", user(new Integer(1), null, null), IbsTest.data("BankId", "002")).getData("_dynamicViewReferer"));
        // An unknown bank id is no error for the view chain: no exception is stored and no view is
        // set.
        Context ctx = run("prelogin", "BankId", "009");
        assertNull(ctx.getData("_Exception"));
        assertNull(ctx.getData("_dynamicViewReferer"));
    }

    @Test
    public void noUserAndNoBankIdIsRefused() {
        // With neither a user nor a BankId, the failure is stored in the context rather than
        // thrown, and its first argument is the transaction id.
        PeRuntimeException e = (PeRuntimeException) run("welcome").getData("_Exception");
        assertEquals("uibs.both_user_and_bankid_is_null", e.getMessageKey());
        assertEquals("welcome", e.getArgs()[0]);
    }

    @Test
    public void preloginOfAUserWithoutBankIdIsRefused() {
        Context ctx = run("prelogin", user(new Integer(1), null, null), IbsTest.data());
        assertEquals("uibs.invalid_bank_id", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
        assertNull(ctx.getData("_dynamicViewReferer"));
    }
}
