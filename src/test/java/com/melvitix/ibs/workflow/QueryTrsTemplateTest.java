/*
 * Runs query transactions through IbsTest and through the queryTemplate bean. Tests check paged
 * lists, single-row merges, scalar answers, rejects for empty results and database errors, and an
 * in-process agent call. runWith passes chosen actions to the template under the keys "action" and
 * "aftAction" with empty data, so action-type and failure handling can be checked without a
 * configured transaction.
 */
package com.melvitix.ibs.workflow;

import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.ibs.IbsTrsAgent;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Executable;
import com.melvitix.pe.action.PlaceholderAction;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QueryTrsTemplateTest {

    @Test
    public void listQueryPagesTheMatchingRows() {
        Context ctx = run("AccountList", "CifNo", "C0001");
        List rows = (List) ctx.getData("_LISTRESULT");
        // Three rows come first; with _SQL_BEGIN of "3" only the fourth account remains. This fits
        // the AccountCount of 4 for the same customer.
        assertEquals(3, rows.size());
        assertEquals("6200010001", ((Map) rows.get(0)).get("AcNo"));
        assertEquals("0", ctx.getData("_JnlStatus"));
        rows = (List) run("AccountList", "CifNo", "C0001", "_SQL_BEGIN", "3").getData("_LISTRESULT");
        assertEquals(1, rows.size());
        assertEquals("6200010004", ((Map) rows.get(0)).get("AcNo"));
    }

    @Test
    public void objectQueryMergesARowOrAnswersAScalar() {
        // The columns of a single row are merged into the data map, while a scalar query stores
        // its value under _RESULT.
        Context ctx = run("AccountDetail", "AcNo", "6200010002");
        assertEquals("CHK", ctx.getData("AcType"));
        assertEquals("C0001", ctx.getData("CifNo"));
        assertEquals(new Integer(4), run("AccountCount", "CifNo", "C0001").getData("_RESULT"));
    }

    @Test
    public void rejectionsComeBackAsCodeAndStatus() {
        // No matching rows gives ibs.no_records_found with status "2". A non-date OpenDate makes
        // the query fail with ibs_db_err, a message built from the SQL error fields, and status
        // "3". The stored exception carries ibserror.uncertain_trs_state.
        Context ctx = run("AccountList", "CifNo", "C0009");
        assertEquals("ibs.no_records_found", ctx.getData("_RejCode"));
        assertEquals("2", ctx.getData("_JnlStatus"));
        ctx = run("AccountList", "CifNo", "C0001", "OpenDate", "abc");
        assertEquals("ibs_db_err", ctx.getData("_RejCode"));
        assertTrue(((String) ctx.getData("_RejMessage")).startsWith("ErrorCode:"));
        assertEquals("3", ctx.getData("_JnlStatus"));
        assertEquals("ibserror.uncertain_trs_state", ((PeException) ctx.getData("_Exception")).getMessageKey());
    }

    @Test
    public void trsAgentRunsATransactionInProcess() throws Exception {
        IbsTrsAgent agent = (IbsTrsAgent) IbsTest.context().getBean("ibsTrsAgent");
        // The agent runs the transaction in process, and the resulting client info has channel id
        // INNER.
        Context ctx = agent.execTransaction("AccountCount", IbsTest.data("CifNo", "C0002"));
        assertEquals(new Integer(1), ctx.getData("_RESULT"));
        assertEquals("INNER", ctx.getClientInfo().getChannelId());
    }

    /**
     * Lets anonymous test actions implement Action and Executable through a single type.
     */
    private abstract static class ExecutableAction implements Action, Executable {
    }

    private Context runWith(Action action, Action aftAction) {
        Map actions = new HashMap();
        actions.put("action", action);
        actions.put("aftAction", aftAction);
        return IbsTest.execute((QueryTrsTemplate) IbsTest.context().getBean("queryTemplate"), actions, new HashMap());
    }

    @Test
    public void placeholderOrNonExecutableActionIsRefused() {
        // A PlaceholderAction is refused with two message arguments. A plain Action that is not
        // Executable gets the same key, with its class name as the third argument.
        PeException e = (PeException) runWith(new PlaceholderAction(), null).getData("_Exception");
        assertEquals("system.placeholders_error", e.getMessageKey());
        assertEquals(2, e.getArgs().length);
        Action notExecutable = new Action() {
        };
        e = (PeException) runWith(notExecutable, null).getData("_Exception");
        assertEquals("system.placeholders_error", e.getMessageKey());
        assertEquals(notExecutable.getClass().getName(), e.getArgs()[2]);
    }

    @Test
    public void aftActionRunsOnFailure() {
        // After a failure, the aftAction still runs and already sees status "3", and the failure
        // key becomes the reject code. Without an aftAction, nothing is recorded.
        Action failing = new ExecutableAction() {
            public void execute(Context context) throws PeException {
                throw new PeException("test.failed");
            }
        };
        Action aft = new ExecutableAction() {
            public void execute(Context context) {
                context.setData("aftSawStatus", context.getData("_JnlStatus"));
            }
        };
        Context ctx = runWith(failing, aft);
        assertEquals("3", ctx.getData("aftSawStatus"));
        assertEquals("test.failed", ctx.getData("_RejCode"));
        assertNull(runWith(failing, null).getData("aftSawStatus"));
    }
}
