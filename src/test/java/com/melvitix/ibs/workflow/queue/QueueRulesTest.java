/*
 * Exercises queue rules directly on the actions and the verify auth model, outside any workflow.
 * context builds a ContextImpl with a user and data. row reads one queue row of customer C0003
 * through SQL. failure runs an action with the shared SqlMap and returns the message key of the
 * ValidationException it throws, or null when it succeeds. Rows written by one step are read by
 * the next, so the order of calls inside each test matters.
 */
package com.melvitix.ibs.workflow.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.ibs.action.AbstractAction;
import com.melvitix.ibs.authmodel.verify.VerifyAuthModel;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.validation.ValidationException;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class QueueRulesTest {

    private Context context(String userId, String... data) {
        Context ctx = new ContextImpl(null);
        ctx.setUser(IbsTest.user(userId));
        ctx.setDataMap(IbsTest.data(data));
        return ctx;
    }

    private Map row(String authJnlNo) {
        List rows = IbsTest.sqlMap().queryForList("authqueue.querylist", IbsTest.data("_CifNo", "C0003"));
        for (int i = 0; i < rows.size(); i++) {
            if (authJnlNo.equals(((Map) rows.get(i)).get("_AuthJnlNo"))) {
                return (Map) rows.get(i);
            }
        }
        return null;
    }

    private String failure(AbstractAction action, Context ctx) {
        action.setSqlMap(IbsTest.sqlMap());
        try {
            action.execute(ctx);
            return null;
        } catch (Exception e) {
            // Any other exception fails the cast and ends the test with a ClassCastException
            // instead of a key.
            return ((ValidationException) e).getMessageKey();
        }
    }

    @Test
    public void verifyModelQueuesOnceThenSubmitsOrRefuses() throws Exception {
        VerifyAuthModel model = (VerifyAuthModel) IbsTest.context().getBean("verifyAuthModel");
        Context ctx = new ContextImpl(null);
        // The first status check asks to queue and sets "1"; a second check on the same context
        // refuses and sets "0".
        assertTrue(model.checkAuthStatus(ctx));
        assertEquals("1", ctx.getData("_TrsStatus"));
        assertFalse(model.checkAuthStatus(ctx));
        assertEquals("0", ctx.getData("_TrsStatus"));
        ctx.setData("_AuthAction", "Reject");
        // Reject and Entry are refused with statuses "9" and "8". Lower-case "reject" does not
        // match them, so it is accepted and rewritten to "Accept".
        assertFalse(model.checkAuthAction(ctx));
        assertEquals("9", ctx.getData("_TrsStatus"));
        ctx.setData("_AuthAction", "Entry");
        assertFalse(model.checkAuthAction(ctx));
        assertEquals("8", ctx.getData("_TrsStatus"));
        ctx.setData("_AuthAction", "reject");
        assertTrue(model.checkAuthAction(ctx));
        assertEquals("Accept", ctx.getData("_AuthAction"));
    }

    @Test
    public void rejectReentryAndSubmitNeedExactlyOneRow() throws Exception {
        Context entry = context("sunqi", "_JnlNo", "Q-1", "_TrsStatus", "1", "Amount", "5");
        SaveTrs2QueueAction save = new SaveTrs2QueueAction();
        save.setSqlMap(IbsTest.sqlMap());
        // Stores the entry in the queue under its _JnlNo with the given status "1".
        save.execute(entry);
        assertEquals("1", row("Q-1").get("_TrsStatus"));
        AbstractAction[] actions = {new RejectAction(), new ReentryAction(), new SubmitAction()};
        // Each of the three actions refuses an unknown queue number with no_check_record_found. A
        // fresh context per action keeps the runs independent.
        for (int i = 0; i < actions.length; i++) {
            Context unknown = context("zhouba", "_AuthJnlNo", "Q-none", "_TrsStatus", "9");
            assertEquals("validation.no_check_record_found", failure(actions[i], unknown));
        }
        // Rejecting the saved row sets its status to "9" and records the rejecting user.
        Context reject = context("zhouba", "_AuthJnlNo", "Q-1", "_TrsStatus", "9", "_AuthAction", "Reject");
        assertEquals(null, failure(new RejectAction(), reject));
        assertEquals("9", row("Q-1").get("_TrsStatus"));
        assertEquals("zhouba", row("Q-1").get("_AuthUserId"));
        // another customer's user cannot reach the row
        Context other = context("lisi", "_AuthJnlNo", "Q-1", "_TrsStatus", "0");
        // A user of another customer gets the same refusal as for an unknown number.
        assertEquals("validation.no_check_record_found", failure(new SubmitAction(), other));
    }

    @Test
    public void reentryUpdateMarksOnlyAReturnedRowOfItsEntryUser() throws Exception {
        // A returned row at status "8" is inserted straight through SQL.
        IbsTest.sqlMap().insert("authqueue.insertrecord",
                IbsTest.data("_JnlNo", "Q-2", "_TrsStatus", "8", "_CifNo", "C0003", "_UserId", "sunqi"));
        UpdateReentryAction update = new UpdateReentryAction();
        // With _ReentryJnlNo as the condition, an empty value passes without touching any row.
        update.setConditionList(java.util.Collections.singletonList("_ReentryJnlNo"));
        assertEquals(null, failure(update, context("sunqi", "_JnlNo", "Q-3", "_ReentryJnlNo", "")));
        // A different user cannot mark the row, but its own entry user links it to Q-3. A later
        // attempt with Q-4 is refused once the row holds a reentry number.
        assertEquals("validation.no_reentry_record_found",
                failure(update, context("zhouba", "_JnlNo", "Q-3", "_ReentryJnlNo", "Q-2")));
        assertEquals(null, failure(update, context("sunqi", "_JnlNo", "Q-3", "_ReentryJnlNo", "Q-2")));
        assertEquals("Q-3", row("Q-2").get("_ReentryJnlNo"));
        assertEquals("validation.no_reentry_record_found",
                failure(update, context("sunqi", "_JnlNo", "Q-4", "_ReentryJnlNo", "Q-2")));
    }
}
