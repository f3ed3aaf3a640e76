/*
 * Exercises the login transactions end to end against the test database and Spring beans that keep
 * state between runs. failureResourceList counts failed logins per user, onlineUserRegistry counts
 * sessions, and the LoginControlList transaction lists the state that LoginDb and LogoutDb write.
 * IbsTest.login is given the login transaction, an OTP apply transaction and the user's card or
 * phone number. Tests that change shared state undo it: the failure entry for wangwu is removed,
 * and the event dispatcher's transport is reset.
 */
package com.melvitix.uibs.action;

import static com.melvitix.IbsTest.login;
import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.accesscontrol.DelayControlItem;
import com.melvitix.pe.accesscontrol.ResourceList;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.service.event.Event;
import com.melvitix.pe.service.event.support.SimpleEventDispatcher;
import com.melvitix.uibs.otp.MatrixOTPToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Login with a one-time password, the failure list, the online users and logout.
 */
public class LoginTest {

    private ResourceList bean(String name) {
        return (ResourceList) IbsTest.context().getBean(name);
    }

    /** The state of the user's row in the LoginControlList transaction's list. */
    private Object lcState(String uniqueId) {
        // Runs the list transaction on each call, so the state returned is the one stored at that
        // moment.
        List rows = (List) run("LoginControlList").getData("_LISTRESULT");
        for (int i = 0; i < rows.size(); i++) {
            if (uniqueId.equals(((Map) rows.get(i)).get("UniqueId"))) {
                return ((Map) rows.get(i)).get("State");
            }
        }
        return null;
    }

    @Test
    public void matrixAndSmsUsersLogIn() {
        IbsUser user = (IbsUser) login("Login", "MatrixOtpApply", "zhangsan", "M0001").getUser();
        assertEquals("C0001", user.getCif().getId());
        assertEquals(4, user.getAccounts().size());
        assertTrue(user.searchAccountById("6200010002").isPaycodeEnabled());
        user = (IbsUser) login("Login", "SmsOtpApply", "lisi", "13800000002").getUser();
        assertEquals("C0002", user.getCif().getId());
        assertEquals(new Integer(1), user.getCif().getBankSeq());
    }

    @Test
    public void matrixApplyAnswersTheCardCell() {
        Context ctx = run("MatrixOtpApply", "UserId", "zhangsan");
        // The matrix token asks for a card cell named by a numeric index.
        assertTrue(((MatrixOTPToken) ctx.getData("_OTPToken")).getIndex().matches("\\d+"));
    }

    @Test
    public void logoutShowsTheLogoutPageOfTheUsersBank() {
        Context ctx = run("logout", login("Login", "MatrixOtpApply", "zhangsan", "M0001").getUser(), IbsTest.data());
        // zhangsan's bank 001 has its own logout page, first-bank. BankId and LoginType U are left
        // on the context, while the user is removed.
        assertEquals("/WEB-INF/jsp/logout.jsp?page=first-bank", ctx.getData("_dynamicViewReferer"));
        assertEquals("001", ctx.getData("BankId"));
        assertEquals("U", ctx.getData("LoginType"));
        assertNull(ctx.getUser());
        ctx = run("logout", login("Login", "SmsOtpApply", "zhengjiu", "13800000007").getUser(), IbsTest.data());
        // zhengjiu's bank has no logout page of its own, so the default one is named.
        assertEquals("/WEB-INF/jsp/logout.jsp?page=default", ctx.getData("_dynamicViewReferer"));
    }

    @Test
    public void wrongPasswordsCountUntilTheUserIsLockedOut() {
        // An OTP is applied for once, then three wrong passwords are tried.
        run("SmsOtpApply", "UserId", "wangwu");
        for (int i = 1; i <= 3; i++) {
            Context ctx = run("Login", "UserId", "wangwu", "OTPPassword", "1");
            assertEquals("validation.login_failed", ctx.getData("_RejCode"));
            // The counter for wangwu rises by one per failure: 1, 2, 3.
            assertEquals(i, ((DelayControlItem) bean("failureResourceList").get("wangwu")).getCounter());
        }
        Context ctx = login("Login", "SmsOtpApply", "wangwu", "13800000003");
        // After three failures even the correct password is refused as locked, and no user is set.
        assertEquals("validation.user_locked", ctx.getData("_RejCode"));
        assertNull(ctx.getUser());
        // The failure entry lives in a shared bean, so it is removed to keep wangwu from staying
        // locked for other tests.
        bean("failureResourceList").remove("wangwu");
    }

    @Test
    public void onlineUsersAreListedCountedAndDropped() {
        login("Login", "SmsOtpApply", "zhaoliu", "13800000004");
        assertEquals(1, ((DelayControlItem) bean("onlineUserRegistry").get("zhaoliu")).getCounter());
        Context ctx = login("Login", "SmsOtpApply", "zhaoliu", "13800000004");
        // A second login of the same user raises the counter to 2 instead of adding an entry.
        assertEquals(2, ((DelayControlItem) bean("onlineUserRegistry").get("zhaoliu")).getCounter());
        run("logout", ctx.getUser(), IbsTest.data());
        // One logout removes the entry entirely, although the counter was 2.
        assertNull(bean("onlineUserRegistry").get("zhaoliu"));
        ctx = login("LoginDb", "SmsOtpApply", "zhaoliu", "13800000004");
        // The database variant records state 1 for a logged-in user, and LogoutDb sets it to 0.
        assertEquals("1", lcState("zhaoliu"));
        run("LogoutDb", ctx.getUser(), IbsTest.data());
        assertEquals("0", lcState("zhaoliu"));
    }

    @Test
    public void logoutWritesTheAccessLogAndTheMonitorEvent() {
        final List sent = new ArrayList();
        SimpleEventDispatcher dispatcher = (SimpleEventDispatcher) IbsTest.context().getBean("eventDispatcher");
        // Events are captured by replacing the dispatcher's transport, and the finally block sets
        // it back to null so later tests do not add to this list.
        dispatcher.setTransport(new Transport() {
            public Object submit(Object data) {
                sent.add(data);
                return null;
            }
        });
        try {
            Context ctx = login("Login", "MatrixOtpApply", "zhangsan", "M0001");
            run("logout", ctx.getUser(), IbsTest.data());
            ctx = login("Login", "SmsOtpApply", "lisi", "13800000002");
            run("logout", ctx.getUser(), IbsTest.data());
        } finally {
            dispatcher.setTransport(null);
        }
        List rows = (List) run("AccessLogList", "UserId", "zhangsan").getData("_LISTRESULT");
        // The newest access log row for zhangsan holds U in its Log column.
        assertEquals("U", ((Map) rows.get(rows.size() - 1)).get("Log"));
        rows = (List) run("AccessLogList", "UserId", "lisi").getData("_LISTRESULT");
        // lisi's newest row carries the account 6200020001.
        assertEquals("6200020001", ((Map) rows.get(rows.size() - 1)).get("AcNo"));
        int monitor = 0;
        for (int i = 0; i < sent.size(); i++) {
            if ("monitor".equals(((Event) sent.get(i)).getTarget())) {
                monitor++;
            }
        }
        // Two logouts give exactly two events aimed at monitor, and other events sent are not
        // counted.
        assertEquals(2, monitor);
    }
}
