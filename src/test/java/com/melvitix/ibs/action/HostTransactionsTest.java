/*
 * Runs host transactions through IbsTest.run against the stub host. The checks cover the data
 * merged from the reply, journal status in both the context and the journal table, balances read
 * through BalanceQuery, and reject codes. They also cover the failure when the host is
 * unreachable, the reversal of an unanswered transfer, paging by the host's key, and timeouts. The
 * stub host keeps balances for the whole run, so the expected balances depend on which accounts
 * each test moves. H001 to H006 start at 1000.
 */
package com.melvitix.ibs.action;

import static com.melvitix.IbsTest.balance;
import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.service.comm.tcp.TcpTransport;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The host transactions of spring/host.xml against the stub host that IbsTest starts.
 */
public class HostTransactionsTest {

    @Test
    public void hostQuerySendsTheCommonFieldsAndMergesTheReply() {
        Context ctx = run("BalanceQuery", "AcNo", "H006");
        assertEquals("1000", ctx.getData("Balance"));
        assertEquals("BalanceQuery", ctx.getData("_TransName"));
        assertEquals("Balance", ctx.getData("_HostTransactionCode"));
        // A journal number is assigned, yet a query leaves no journal row, so journal(...) returns
        // null.
        assertNotNull(ctx.getData("_JnlNo"));
        assertNull(IbsTest.journal(ctx.getData("_JnlNo")));
        assertNotNull(ctx.getData("_HostJnlNo"));
        // "0" is the status of a completed run.
        assertEquals("0", ctx.getData("_JnlStatus"));
    }

    @Test
    public void twoPhaseTransferMovesTheBalances() {
        // 1000 - 250 = 750 for H001 and 1000 + 250 = 1250 for H002, as the stub host reports them.
        Context ctx = run("Transfer", "PayAcNo", "H001", "RcvAcNo", "H002", "Amount", "250");
        assertEquals("0", ctx.getData("_JnlStatus"));
        assertEquals("0", IbsTest.journal(ctx.getData("_JnlNo")).get("JnlStatus"));
        assertEquals("750", balance("H001"));
        assertEquals("1250", balance("H002"));
    }

    @Test
    public void eachValidatorEndsAHostRejectionInItsRejectCode() {
        // The Reject field has the stub host reject with code E999. The reject code gains the
        // "host." prefix and the journal status becomes "2".
        Context ctx = run("BalanceQuery", "AcNo", "H006", "Reject", "E999");
        assertEquals("host.E999", ctx.getData("_RejCode"));
        assertEquals("2", ctx.getData("_JnlStatus"));
        // H006 holds 1000, so 5000 is rejected with host.E101. The host's journal number is still
        // kept in _RemoteJnlNo.
        ctx = run("Transfer", "PayAcNo", "H006", "RcvAcNo", "H005", "Amount", "5000");
        assertEquals("host.E101", ctx.getData("_RejCode"));
        assertEquals("2", ctx.getData("_JnlStatus"));
        assertNotNull(ctx.getData("_RemoteJnlNo"));
    }

    @Test
    public void hostDownEndsInCommunicationFailure() throws Exception {
        // The transport bean is shared by every test in the run. The finally block points it back
        // at the stub host's port, or later host calls would fail too.
        TcpTransport transport = (TcpTransport) IbsTest.context().getBean("hostTcpTransport");
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        transport.setPort(closed.getLocalPort());
        try {
            Context ctx = run("BalanceQuery", "AcNo", "H006");
            assertEquals("peservice.can_not_reach_host", ctx.getData("_RejCode"));
            // "1" marks a run whose request never reached the host.
            assertEquals("1", ctx.getData("_JnlStatus"));
        } finally {
            transport.setPort(Integer.parseInt(System.getProperty("host.port")));
        }
    }

    @Test
    public void unansweredTransferIsReversedWhenTheHostDidIt() {
        // A delay of 1300 ms is over the 1000 ms host.timeout set by IbsTest, so the reply is not
        // awaited. The host did the transfer, so it is reversed (status "4") and H003 is back at
        // 1000.
        Context ctx = run("RecoverableTransfer", "PayAcNo", "H003", "RcvAcNo", "H004", "Amount", "100", "Delay", "1300");
        assertEquals("4", ctx.getData("_JnlStatus"));
        assertEquals("4", IbsTest.journal(ctx.getData("_JnlNo")).get("JnlStatus"));
        assertEquals("1000", balance("H003"));
        ctx = run("RecoverableTransfer", "PayAcNo", "H003", "RcvAcNo", "H004", "Amount", "100", "Delay", "1300",
                "Reject", "E999");
        // When the host rejected the delayed transfer there is nothing to reverse. The status is
        // "5" and H004 keeps 1000.
        assertEquals("5", ctx.getData("_JnlStatus"));
        assertEquals("1000", balance("H004"));
    }

    @Test
    public void keyConvertingQueryPagesByTheHostsKey() {
        // Four transfers from H005 to H006, of amounts 1 to 4.
        for (int i = 1; i <= 4; i++) {
            run("Transfer", "PayAcNo", "H005", "RcvAcNo", "H006", "Amount", String.valueOf(i));
        }
        Context ctx = run("TransferHistory", "AcNo", "H005");
        assertEquals(3, ((List) ctx.getData("List")).size());
        // A page of 3 rows is followed by NextKey "3". Asking from that key gives the amount-4
        // row, and the empty NextKey marks the end.
        assertEquals("3", ctx.getData("NextKey"));
        ctx = run("TransferHistory", "AcNo", "H005", "NextKey", "3");
        List rows = (List) ctx.getData("List");
        assertEquals("4", ((Map) rows.get(0)).get("Amount"));
        assertEquals("", ctx.getData("NextKey"));
    }

    @Test
    public void uibsTransportsTakeTheTimeoutOfTheHostCode() {
        // A delay of 600 ms is over host.balanceTimeout (300 ms) but under host.timeout (1000 ms).
        // The Multi transactions are expected to time out (status "1") while plain BalanceQuery
        // completes. Without a delay, both Multi transactions answer normally.
        assertEquals("1000", run("BalanceQueryMultiParams", "AcNo", "H006").getData("Balance"));
        assertEquals("1000", run("BalanceQueryMultiTimeout", "AcNo", "H006").getData("Balance"));
        assertEquals("1", run("BalanceQueryMultiTimeout", "AcNo", "H006", "Delay", "600").getData("_JnlStatus"));
        assertEquals("1", run("BalanceQueryMultiParams", "AcNo", "H006", "Delay", "600").getData("_JnlStatus"));
        assertEquals("0", run("BalanceQuery", "AcNo", "H006", "Delay", "600").getData("_JnlStatus"));
    }
}
