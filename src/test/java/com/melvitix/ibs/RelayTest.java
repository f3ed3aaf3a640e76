/*
 * Runs front transactions end to end through IbsTest.run: each goes from the front over the relay
 * to a back instance, and from there to the stub host. Each test then checks the result. It may
 * check the data the back answers, the balances and journal rows left behind, or the exception
 * rebuilt on the front. It may also check the instance named by RelayInstanceId. The stub host
 * starts R001 and R002 at 1000 and R003 at 0, and the transfers here change those balances for the
 * whole run.
 */
package com.melvitix.ibs;

import static com.melvitix.IbsTest.balance;
import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.RemoteRejectException;
import com.melvitix.pe.validation.ValidationException;

import org.junit.Test;

/**
 * The relay of spring/relay.xml: front transactions relayed to this program's own TCP channel
 * listeners (the back instances relayA and relayB), against the stub host that IbsTest starts.
 */
public class RelayTest {

    @Test
    public void relayedQueryRunsTheBackTransactionAndAnswersItsResult() {
        // _TransName and AcNo come back from the back node's BalanceQuery; the front merges the
        // reply into its own data.
        Context ctx = run("RelayBalanceQuery", "AcNo", "R001");
        assertEquals("1000", ctx.getData("Balance"));
        assertEquals("BalanceQuery", ctx.getData("_TransName"));
        assertEquals("R001", ctx.getData("AcNo"));
        // With no user, the transport picks an instance and records its id.
        assertNotNull(ctx.getData("RelayInstanceId"));
        assertNull(ctx.getData("_Exception"));
    }

    @Test
    public void relayedTwoPhaseTransferIsSubmittedOnTheBackNode() {
        // The balances move on the stub host: R002 goes from 1000 to 700 and R003 from 0 to 300.
        Context ctx = run("RelayTransfer", "PayAcNo", "R002", "RcvAcNo", "R003", "Amount", "300");
        assertNull(ctx.getData("_Exception"));
        // "submit" shows that the second phase was the one relayed last.
        assertEquals("submit", ctx.getData("actionmethod"));
        assertEquals("Transfer", ctx.getData("_HostTransactionCode"));
        assertEquals("0", IbsTest.journal(ctx.getData("_JnlNo")).get("JnlStatus"));
        assertEquals("700", balance("R002"));
        assertEquals("300", balance("R003"));
    }

    @Test
    public void backNodesExceptionIsRethrownWithItsClassKeyAndArgs() {
        // R003 holds 0 before the previous test's transfer and 300 after it, so 5000 is rejected
        // with host.E101 either way.
        Context ctx = run("RelayTransfer", "PayAcNo", "R003", "RcvAcNo", "R002", "Amount", "5000");
        RemoteRejectException e = (RemoteRejectException) ctx.getData("_Exception");
        assertSame(RemoteRejectException.class, e.getClass());
        assertEquals("host.E101", e.getMessageKey());
        // The second arg is the back's journal number. The front copies it to _RemoteJnlNo and
        // marks both its context and its journal row "2".
        assertEquals(2, e.getArgs().length);
        assertNotNull(e.getArgs()[1]);
        assertEquals("2", ctx.getData("_JnlStatus"));
        assertEquals(e.getArgs()[1], ctx.getData("_RemoteJnlNo"));
        assertEquals("2", IbsTest.journal(ctx.getData("_JnlNo")).get("JnlStatus"));
        // Without a user the back's welcome fails with a PeRuntimeException, which is no PeException.
        PeException uncertain = (PeException) run("RelayWelcome").getData("_Exception");
        assertEquals("ibserror.uncertain_trs_state", uncertain.getMessageKey());
    }

    @Test
    public void aRefusalWithoutArgsKeepsItsClass() {
        // OTP password "1" is refused on the back with a ValidationException. It comes back as
        // that class and the front journal is marked "2".
        Context ctx = run("RelayLogin", "UserId", "zhangsan", "OTPPassword", "1");
        assertSame(ValidationException.class, ctx.getData("_Exception").getClass());
        assertEquals("2", ctx.getData("_JnlStatus"));
    }

    @Test
    public void relayLoginUserStaysOnItsInstanceWhileOthersTakeTurns() {
        // MatrixOtpApply has the stub host issue a password for OTP number M0001, which RelayLogin
        // then uses.
        Context login = IbsTest.login("RelayLogin", "MatrixOtpApply", "zhangsan", "M0001");
        IbsUser user = (IbsUser) login.getUser();
        assertEquals("C0001", user.getCif().getId());
        assertNotNull(user.getRelaySessionId());
        // The instance that served the login is pinned on the user.
        assertEquals(login.getData("RelayInstanceId"), user.getRelayInstanceId());
        Object[] others = new Object[3];
        // Anonymous queries and the user's welcome are interleaved, so the alternation of the
        // anonymous queries is checked while pinned runs happen between them.
        for (int i = 0; i < 3; i++) {
            others[i] = run("RelayBalanceQuery", "AcNo", "R001").getData("RelayInstanceId");
            Context mine = run("RelayWelcome", user, IbsTest.data());
            assertEquals("/WEB-INF/jsp/welcome.jsp?page=dept-1", mine.getData("_dynamicViewReferer"));
            // The pinned user's runs go to its own instance, so no RelayInstanceId is set.
            assertNull(mine.getData("RelayInstanceId"));
        }
        // With two back instances the anonymous picks alternate: the first and second differ, and
        // the third equals the first.
        assertFalse(others[0].equals(others[1]));
        assertEquals(others[0], others[2]);
    }
}
