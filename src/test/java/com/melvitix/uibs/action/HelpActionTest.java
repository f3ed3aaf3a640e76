/*
 * Runs the help transaction for different banks and users. It checks whether the answer is a help
 * text stored for the bank and page or a static help JSP named by page, and how an unknown or
 * absent bank is refused.
 */
package com.melvitix.uibs.action;

import static com.melvitix.IbsTest.run;
import static com.melvitix.uibs.Users.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeRuntimeException;

import org.junit.Test;

public class HelpActionTest {

    @Test
    public void dynamicHelpTextOfAPageOrTheDefault() {
        Context ctx = run("help", "BankId", "001", "PageNo", "1001");
        assertEquals("/WEB-INF/jsp/help.jsp", ctx.getData("_dynamicViewReferer"));
        assertEquals("First Bank: the account list shows your accounts, three a page.", ctx.getData("HelpContent"));
        // Page 2002 has no text of its own, so bank 001's general text is given.
        assertEquals("First Bank: call us for help.", run("help", "BankId", "001", "PageNo", "2002").getData("HelpContent"));
    }

    @Test
    public void staticHelpPageOfTheSystem() {
        Context ctx = run("help", "BankId", "002", "PageNo", "1001");
        // Bank 002 uses static pages passed as the page query parameter, and without PageNo the
        // page is default.
        assertEquals("/WEB-INF/jsp/help.jsp?page=1001", ctx.getData("_dynamicViewReferer"));
        assertNull(ctx.getData("HelpContent"));
        assertEquals("/WEB-INF/jsp/help.jsp?page=default", run("help", "BankId", "002").getData("_dynamicViewReferer"));
    }

    @Test
    public void bankIdComesBeforeTheUser() {
        // The user belongs to bank seq 1, yet the explicit BankId 002 decides, giving the static
        // page.
        Context ctx = run("help", user(new Integer(1), null, null), IbsTest.data("BankId", "002", "PageNo", "1001"));
        assertEquals("/WEB-INF/jsp/help.jsp?page=1001", ctx.getData("_dynamicViewReferer"));
        ctx = run("help", user(new Integer(1), null, null), IbsTest.data("PageNo", "1001"));
        // Without BankId the user's bank is used, which gives the stored help text.
        assertEquals("/WEB-INF/jsp/help.jsp", ctx.getData("_dynamicViewReferer"));
    }

    @Test
    public void unknownOrMissingBankIsRefused() {
        Context ctx = run("help", "BankId", "009");
        assertEquals("uibs.invalid_bank_id", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
        assertEquals("uibs.invalid_bank_id", ctx.getData("_RejCode"));
        ctx = run("help");
        assertEquals("uibs.both_user_and_bankid_is_null", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
    }
}
