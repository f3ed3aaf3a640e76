/*
 * Drives the authorisation queue end to end through IbsTest.run. Transfers are entered and read
 * back from the queue, then accepted, rejected or returned in an XML batch request. Returned
 * entries are reloaded and entered again, confirmed entries carry a token, and payments are routed
 * by amount. The helpers share no state: each builds a request map, runs one transaction as a
 * given user, and reads results from the returned context or the queue list. Balances are read
 * before and after, so each check is a difference that does not depend on money moved by other
 * tests.
 */
package com.melvitix.ibs.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.pe.accesscontrol.rc.support.RolePool;
import com.melvitix.pe.accesscontrol.rc.support.TransactionRole;
import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.core.ContextImpl;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Entry, authorisation queue, confirmation and multi-transaction jobs of spring/authqueue.xml, by
 * the entry user sunqi and the authorising user zhouba of customer C0003, against the stub host.
 */
public class AuthorisationTest {
    private static final String ENTRY = "sunqi";
    private static final String AUTH = "zhouba";

    /**
     * keysAndValues must hold an even count, read as key then value. A null userId runs the
     * transaction with no user.
     */
    private static ContextImpl run(String transactionId, String userId, Object... keysAndValues) {
        Map data = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return IbsTest.run(transactionId, userId == null ? null : IbsTest.user(userId), data);
    }

    /** A transfer from H007 to H008 entered by sunqi; its journal number is its queue number. */
    private static String enter(String amount, String... more) {
        // The six fixed entries come first and any extra pairs follow, so enter("50", "Delay",
        // "1300") adds a Delay field after Amount.
        Object[] data = new Object[6 + more.length];
        System.arraycopy(new Object[]{"PayAcNo", "H007", "RcvAcNo", "H008", "Amount", amount}, 0, data, 0, 6);
        System.arraycopy(more, 0, data, 6, more.length);
        return (String) run("TransferEntry", ENTRY, data).getData("_JnlNo");
    }

    /** Authorize with the action (Accept, Reject or Entry) on the entries, as an XML request. */
    private static ContextImpl authorize(String action, String... numbers) {
        // The action is an attribute name, not a value. For "Accept" with numbers a and b this
        // builds <request Accept=""><_AuthList><row _AuthJnlNo="a"/><row
        // _AuthJnlNo="b"/></_AuthList></request>, which is sent as bytes under the
        // "application/stream" key.
        StringBuffer xml = new StringBuffer("<request ").append(action).append("=\"\"><_AuthList>");
        for (int i = 0; i < numbers.length; i++) {
            xml.append("<row _AuthJnlNo=\"").append(numbers[i]).append("\"/>");
        }
        return run("Authorize", AUTH, "application/stream", xml.append("</_AuthList></request>").toString().getBytes());
    }

    /**
     * Lists the whole queue as the authorising user and returns the first row whose _AuthJnlNo
     * equals the number, or null when none matches. Tests use null to show that an entry has left
     * the queue.
     */
    private static Map row(Object authJnlNo) {
        List rows = (List) run("AuthQueueList", AUTH).getData("List");
        for (int i = 0; i < rows.size(); i++) {
            if (authJnlNo.equals(((Map) rows.get(i)).get("_AuthJnlNo"))) {
                return (Map) rows.get(i);
            }
        }
        return null;
    }

    /**
     * Runs BalanceQuery with no user and parses the Balance string into a BigDecimal.
     */
    private static BigDecimal balance(String acNo) {
        return new BigDecimal((String) run("BalanceQuery", null, "AcNo", acNo).getData("Balance"));
    }

    private static void assertMoved(BigDecimal before, int amount, String acNo) {
        assertEquals(before.add(new BigDecimal(amount)), balance(acNo));
    }

    @Test
    public void entryWaitsInTheQueueWithItsData() {
        BigDecimal before = balance("H008");
        ContextImpl ctx = run("TransferEntry", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "100");
        String no = (String) ctx.getData("_JnlNo");
        // Entering only queues the transfer: trs status "1", journal status "0", and the payee
        // balance is unchanged.
        assertEquals("1", ctx.getData("_TrsStatus"));
        assertEquals("0", IbsTest.journal(no).get("JnlStatus"));
        assertMoved(before, 0, "H008");
        List waiting = (List) run("AuthQueueList", AUTH, "TrsStatus", "1").getData("List");
        assertTrue(waiting.contains(row(no)));
        ContextImpl detail = run("AuthQueueDetail", AUTH, "_AuthJnlNo", no);
        assertEquals("TransferEntry", detail.getData("_TransName"));
        assertEquals(ENTRY, detail.getData("_EntryUserId"));
        assertEquals("100", ((Map) detail.getData("_JnlData")).get("Amount"));
        // The authorising user can read the entry's detail, but a user outside the queue gets
        // no_record_found.
        assertEquals("ibserror.no_record_found", run("AuthQueueDetail", "lisi", "_AuthJnlNo", no).getData("_RejCode"));
    }

    @Test
    public void batchAcceptsAndSubmitsRejectsAndReturns() {
        String a = enter("10");
        String b = enter("20");
        String c = enter("30");
        String d = enter("40");
        BigDecimal before = balance("H008");
        // Accepting two entries returns one result per entry. Each queue row then has status "0",
        // the authorising user, and a submit journal with status "0", so the payee gains 10 + 20 =
        // 30.
        List result = (List) authorize("Accept", a, b).getData("Result");
        assertEquals(2, result.size());
        for (int i = 0; i < 2; i++) {
            Map done = (Map) result.get(i);
            assertEquals("0", done.get("_JnlStatus"));
            Map row = row(done.get("_AuthJnlNo"));
            assertEquals("0", row.get("_TrsStatus"));
            assertEquals(AUTH, row.get("_AuthUserId"));
            assertEquals("0", IbsTest.journal(row.get("_SubmitJnlNo")).get("JnlStatus"));
        }
        assertMoved(before, 30, "H008");
        // Reject sets queue status "9" and Entry (return) sets "8"; neither moves money.
        authorize("Reject", c);
        assertEquals("9", row(c).get("_TrsStatus"));
        authorize("Entry", d);
        assertEquals("8", row(d).get("_TrsStatus"));
        // An entry that was already accepted is no longer found, so a second Accept reports
        // no_record_found in its result row and the balance stays at +30.
        Map again = (Map) ((List) authorize("Accept", a).getData("Result")).get(0);
        assertEquals("ibserror.no_record_found", again.get("_RejCode"));
        assertMoved(before, 30, "H008");
    }

    @Test
    public void returnedEntryIsReloadedAndEnteredAgain() {
        String d = enter("40");
        authorize("Entry", d);
        // Only the entry user can reload a returned entry. The reload switches the transaction to
        // TransferEntry and carries the stored amount and the authorising user.
        assertEquals("ibserror.no_record_found", run("TransferReload", AUTH, "_ReentryJnlNo", d).getData("_RejCode"));
        ContextImpl reload = run("TransferReload", ENTRY, "_ReentryJnlNo", d);
        assertEquals("TransferEntry", reload.getTransactionId());
        assertEquals("40", reload.getData("Amount"));
        assertEquals(AUTH, reload.getData("_AuthUserId"));
        // Entering again with _ReentryJnlNo links the old row to the new journal number and queues
        // the new entry at status "1". After that, the old entry can no longer be reloaded.
        ContextImpl again = run("TransferEntry", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "45", "_ReentryJnlNo", d);
        assertEquals(again.getData("_JnlNo"), row(d).get("_ReentryJnlNo"));
        assertEquals("1", row(again.getData("_JnlNo")).get("_TrsStatus"));
        assertEquals("ibserror.no_record_found", run("TransferReload", ENTRY, "_ReentryJnlNo", d).getData("_RejCode"));
    }

    @Test
    public void submitThatTimesOutIsReversedAndTheBatchGoesOn() {
        // The first entry carries Delay 1300 in its data, and its submit ends with status "4" in
        // both the result and its journal. The second entry in the same batch still completes, so
        // the payer loses only 60.
        String slow = enter("50", "Delay", "1300");
        String next = enter("60");
        BigDecimal payer = balance("H007");
        List result = (List) authorize("Accept", slow, next).getData("Result");
        assertEquals("4", ((Map) result.get(0)).get("_JnlStatus"));
        assertEquals("4", IbsTest.journal(row(slow).get("_SubmitJnlNo")).get("JnlStatus"));
        assertEquals("0", ((Map) result.get(1)).get("_JnlStatus"));
        assertEquals("0", row(next).get("_TrsStatus"));
        assertMoved(payer, -60, "H007");
    }

    @Test
    public void confirmationIssuesATokenThenItsDataIsEntered() {
        // Confirmation asks for a signature and a dynamic password, and stores a token with a
        // six-digit unique id in the session. The token verifies once (1); a second check returns
        // 0. The confirmed data map is then entered and queued as usual.
        ContextImpl confirm = run("TransferConfirm", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "70");
        assertEquals(Boolean.TRUE, confirm.getData("signature"));
        assertEquals(Boolean.TRUE, confirm.getData("dynamicPassword"));
        Token token = (Token) confirm.getSessionAttribute("_Token");
        assertTrue(token.getUniqueId().matches("\\d{6}"));
        TokenManager tokens = (TokenManager) IbsTest.context().getBean("tokenManager");
        confirm.setData("Token", token.getUniqueId());
        assertEquals(1, tokens.verifyToken(confirm));
        assertEquals(0, tokens.verifyToken(confirm));
        Map confirmed = (Map) confirm.getData("_dataMap");
        assertEquals("70", confirmed.get("Amount"));
        assertEquals("1", IbsTest.run("TransferEntry", IbsTest.user(ENTRY), confirmed).getData("_TrsStatus"));
    }

    @Test
    public void flowConfirmationKeepsTheDataInTheSessionFlow() {
        // The flow variant asks for neither check, keeps the data in the trs flow context, and
        // stores no token.
        ContextImpl ctx = run("TransferFlowConfirm", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "80");
        assertEquals(Boolean.FALSE, ctx.getData("signature"));
        assertEquals(Boolean.FALSE, ctx.getData("dynamicPassword"));
        assertEquals("80", ctx.getTrsFlowContext().getDataMap().get("Amount"));
        assertNull(ctx.getSessionAttribute("_Token"));
    }

    @Test
    public void payChoosesItsTransactionByAmountAndJoinsTheProduct() {
        RolePool pool = (RolePool) IbsTest.context().getBean("rolePool");
        TransactionRole pay = new TransactionRole();
        pay.setName("Pay");
        // The Transfer role implies Pay only after a Pay of 60000 has run and queued a
        // TransferEntry.
        assertFalse(pool.getRole("Transfer").implies(pay));
        ContextImpl big = run("Pay", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "60000");
        assertEquals("1", big.getData("_TrsStatus"));
        assertEquals("TransferEntry", row(big.getData("_JnlNo")).get("_TransName"));
        assertTrue(pool.getRole("Transfer").implies(pay));
        BigDecimal before = balance("H008");
        // A Pay of 5 gets no trs status and journal status "0", and moves the 5 at once.
        ContextImpl small = run("Pay", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "5");
        assertNull(small.getData("_TrsStatus"));
        assertEquals("0", small.getData("_JnlStatus"));
        assertMoved(before, 5, "H008");
    }

    @Test
    public void trsStatusInTheRequestSkipsTheQueue() {
        BigDecimal before = balance("H008");
        // A _TrsStatus of "1" sent in the request comes back as "0", no queue row is made, and the
        // money moves.
        ContextImpl ctx = run("TransferEntry", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "7", "_TrsStatus", "1");
        assertEquals("0", ctx.getData("_TrsStatus"));
        assertNull(row(ctx.getData("_JnlNo")));
        assertMoved(before, 7, "H008");
    }

    @Test
    public void deleteModelTakesRejectedAndAcceptedEntriesOutOfTheQueue() {
        String rejected = enter("11");
        String accepted = enter("12");
        BigDecimal before = balance("H008");
        // The delete model removes the row on Reject and on a successful Accept. An Accept of the
        // 999999 entry, which the test expects to fail, leaves the row queued at status "1".
        run("AuthorizeDelete", AUTH, "_AuthJnlNo", rejected, "Reject", "");
        assertNull(row(rejected));
        List result = (List) run("AuthorizeDelete", AUTH, "_AuthJnlNo", accepted, "Accept", "").getData("Result");
        assertEquals("0", ((Map) result.get(0)).get("_JnlStatus"));
        assertNull(row(accepted));
        assertMoved(before, 12, "H008");
        String refused = enter("999999");
        run("AuthorizeDelete", AUTH, "_AuthJnlNo", refused, "Accept", "");
        assertEquals("1", row(refused).get("_TrsStatus"));
    }

    @Test
    public void recoveryIsSkippedForValidationErrors() {
        String refused = enter("999999");
        String fine = enter("13");
        // In a batch, the 999999 entry reports host.E101 with status "2", and the entry after it
        // still succeeds.
        List result = (List) authorize("Accept", refused, fine).getData("Result");
        assertEquals("host.E101", ((Map) result.get(0)).get("_RejCode"));
        assertEquals("2", ((Map) result.get(0)).get("_JnlStatus"));
        assertEquals("0", ((Map) result.get(1)).get("_JnlStatus"));
        // Run directly, the recoverable transfer stores no _Exception and reports status "2". The
        // same holds for an EntryRecoverableTrsWorkflow with transactions enabled, initialised as
        // a bean and run with the recoverable action.
        ContextImpl direct = run("RecoverableTransfer", ENTRY, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "999999");
        assertNull(direct.getData("_Exception"));
        assertEquals("2", direct.getData("_JnlStatus"));
        EntryRecoverableTrsWorkflow inTransaction = new EntryRecoverableTrsWorkflow();
        inTransaction.setTransactionEnabled(true);
        IbsTest.context().getAutowireCapableBeanFactory().initializeBean(inTransaction, "inTransaction");
        ContextImpl ctx = IbsTest.execute(inTransaction, java.util.Collections.singletonMap("action", IbsTest.context().getBean("recoverableTransferAction")),
                IbsTest.data("PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "999999"));
        assertEquals("host.E101", ctx.getData("_RejCode"));
        assertEquals("2", ctx.getData("_JnlStatus"));
    }

    @Test
    public void multiTrsRestoresTheParentTransactionAfterAFailure() {
        // Pay for 60000 without a user fails with ibs_db_err. Afterwards the context's transaction
        // id is Pay again, and its config is the very same Pay bean instance.
        ContextImpl ctx = run("Pay", null, "PayAcNo", "H007", "RcvAcNo", "H008", "Amount", "60000");
        assertNotNull(ctx.getData("_Exception"));
        assertEquals("ibs_db_err", ctx.getData("_RejCode"));
        assertEquals("Pay", ctx.getTransactionId());
        assertTrue(ctx.getTransactionConfig() == IbsTest.context().getBean("Pay"));
    }
}
