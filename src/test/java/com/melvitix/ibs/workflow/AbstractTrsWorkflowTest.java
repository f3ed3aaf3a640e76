/*
 * Checks how AbstractTrsWorkflow.resolveRejectCode turns one exception into a reject code, a
 * reject message and a journal status in a context. An anonymous subclass with an empty execute
 * supplies a concrete workflow. resolve feeds each exception into a fresh context, and
 * assertReject reads the three entries back.
 */
package com.melvitix.ibs.workflow;

import static org.junit.Assert.assertEquals;

import com.ibatis.common.jdbc.exception.NestedSQLException;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.validation.RemoteRejectException;
import com.melvitix.pe.validation.ValidationException;

import java.sql.SQLException;

import org.junit.Test;
import org.springframework.jdbc.UncategorizedSQLException;

public class AbstractTrsWorkflowTest {
    private final AbstractTrsWorkflow workflow = new AbstractTrsWorkflow() {
        public void execute(Context context) {
        }
    };

    /**
     * Each call builds its own ContextImpl, so no reject data carries over from one assertion to
     * the next.
     */
    private Context resolve(Exception e) {
        Context ctx = new ContextImpl(null);
        workflow.resolveRejectCode(e, ctx);
        return ctx;
    }

    private void assertReject(Context ctx, String rejCode, Object rejMessage, String jnlStatus) {
        assertEquals(rejCode, ctx.getData("_RejCode"));
        assertEquals(rejMessage, ctx.getData("_RejMessage"));
        assertEquals(jnlStatus, ctx.getData("_JnlStatus"));
    }

    @Test
    public void keyAndFirstArgumentOfTheFrameworkExceptions() {
        // The message key becomes the reject code and only the first argument becomes the message,
        // so "x" is dropped. A null key gives "unknown" with a null message.
        assertReject(resolve(new PeException("k1", new Object[]{"m1", "x"})), "k1", "m1", "3");
        assertReject(resolve(new PeRuntimeException("k2", new Object[]{"m2"})), "k2", "m2", "3");
        assertReject(resolve(new PeException(null)), "unknown", null, "3");
    }

    @Test
    public void nestedSqlErrorBecomesTheMessage() {
        // The error code and SQL state come from the first SQLException, while the ISAM code is
        // the error code of the chained next exception (99 here), followed by the first message.
        SQLException sql = new SQLException("bad value", "22007", -3407);
        sql.setNextException(new SQLException("isam", "S1000", 99));
        NestedSQLException nested = new NestedSQLException("mapped statement failed", sql);
        Context ctx = resolve(new UncategorizedSQLException("query", "SELECT", nested));
        assertReject(ctx, "ibs_db_err", "ErrorCode:-3407,SQLState:22007,ISAMCode:99,ErrorMsg:bad value", "3");
    }

    @Test
    public void statusByExceptionKind() {
        // Validation and remote rejection give status "2" and communication failure gives "1". Any
        // other exception falls back to "unknown" with "3". A remote rejection also stores its
        // remote journal number under _RemoteJnlNo.
        assertReject(resolve(new ValidationException("v1")), "v1", null, "2");
        Context ctx = resolve(new RemoteRejectException("host.E01", "refused", "R123"));
        assertReject(ctx, "host.E01", "refused", "2");
        assertEquals("R123", ctx.getData("_RemoteJnlNo"));
        assertReject(resolve(new CommunicationException("peservice.can_not_reach_host")),
                "peservice.can_not_reach_host", null, "1");
        assertReject(resolve(new IllegalStateException("boom")), "unknown", null, "3");
    }
}
