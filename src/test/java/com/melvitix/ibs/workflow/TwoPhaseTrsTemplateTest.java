/*
 * Checks TwoPhaseTrsTemplate with a submit action that inserts a payee and then throws. With the
 * configured twoPhaseTemplate bean, the insert is undone and the journal row records status "3".
 * With a bare template whose log is replaced by a collecting SimpleLog, the failure log holds
 * ordinary data but not fields listed as sensitive, while the context keeps those fields.
 */
package com.melvitix.ibs.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.action.Submitable;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;

import java.util.Collections;

import org.apache.commons.logging.impl.SimpleLog;
import org.junit.Test;

public class TwoPhaseTrsTemplateTest {

    /** Inserts the payee of the data, then fails. */
    private static class InsertThenFail implements Action, Submitable {
        public void submit(Context context) throws PeException {
            // Inserting before the throw lets the test see whether the insert survives the
            // failure.
            IbsTest.sqlMap().insert("payee.insert", context.getDataMap());
            throw new PeException("test.failed");
        }
    }

    private Context run(TwoPhaseTrsTemplate template, String... data) {
        return IbsTest.execute(template, Collections.singletonMap("action", new InsertThenFail()), IbsTest.data(data));
    }

    @Test
    public void failingSubmitRollsBackItsTransaction() {
        TwoPhaseTrsTemplate template = (TwoPhaseTrsTemplate) IbsTest.context().getBean("twoPhaseTemplate");
        Context ctx = run(template, "CifNo", "C0002", "PayeeAcNo", "400", "PayeeName", "Sun");
        assertEquals("test.failed", ctx.getData("_RejCode"));
        // Zero payees for the customer shows that the insert was rolled back.
        assertEquals(0, IbsTest.sqlMap().queryForList("payee.list", IbsTest.data("CifNo", "C0002")).size());
        assertEquals("3", IbsTest.journal(ctx.getData("_JnlNo")).get("JnlStatus"));
    }

    @Test
    public void sensitiveFieldsStayOutOfTheFailureLog() {
        final StringBuffer logged = new StringBuffer();
        TwoPhaseTrsTemplate template = new TwoPhaseTrsTemplate();
        // The log field is assigned directly, and log(int, Object, Throwable) is overridden so
        // each message is appended to the buffer.
        template.log = new SimpleLog("test") {
            protected void log(int type, Object message, Throwable t) {
                logged.append(message);
            }
        };
        template.setSensitiveFields(Collections.singletonList("TrsPassword"));
        // This bare template leaves no _JnlNo in the context, yet the status is still "3".
        Context ctx = run(template, "CifNo", "C0009", "PayeeAcNo", "401", "PayeeName", "Zhou", "TrsPassword", "pw-1");
        assertTrue(logged.toString().indexOf("Zhou") >= 0);
        assertFalse(logged.toString().indexOf("pw-1") >= 0);
        assertEquals("pw-1", ctx.getData("TrsPassword"));
        assertEquals("3", ctx.getData("_JnlStatus"));
        assertNull(ctx.getData("_JnlNo"));
    }
}
