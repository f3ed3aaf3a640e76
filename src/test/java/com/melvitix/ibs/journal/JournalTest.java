/*
 * Tests WriteJournal and UpdateJournal against the journal table. WriteJournal takes a number from
 * its IdFactory, stores it under "_JnlNo" and writes the client IP and a status: "0" by default,
 * "9" in the "preSubmitJournal" bean. UpdateJournal then sets the status, an empty reject code and
 * the end time, and with externFlag stores the data map as a blob without the sensitive fields.
 */
package com.melvitix.ibs.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.service.id.IdFactory;
import com.melvitix.pe.transform.stream.extern.ExternUtil;

import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;

public class JournalTest {

    private ContextImpl context(String... data) {
        ContextImpl ctx = new ContextImpl("Test", null, new ClientInfoImpl("HTTP", "10.0.0.9", "test"));
        ctx.setDataMap(IbsTest.data(data));
        return ctx;
    }

    @Test
    public void writeJournalNumbersTheRowAndDefaultsItsStatus() throws Exception {
        WriteJournal write = (WriteJournal) IbsTest.context().getBean("writeJournal");
        ContextImpl ctx = context("PayeeName", "Wu");
        write.execute(ctx);
        Map row = IbsTest.journal(ctx.getData("_JnlNo"));
        assertEquals("0", row.get("JnlStatus"));
        assertEquals("10.0.0.9", row.get("IpAddr"));
        ctx = context();
        ((WriteJournal) IbsTest.context().getBean("preSubmitJournal")).execute(ctx);
        // The "preSubmitJournal" bean is configured to write status "9" instead of the default
        // "0".
        assertEquals("9", IbsTest.journal(ctx.getData("_JnlNo")).get("JnlStatus"));
    }

    @Test
    public void primaryKeyViolationIsWrappedOnlyWhenAsked() throws Exception {
        WriteJournal write = new WriteJournal();
        write.setSqlMap(IbsTest.sqlMap());
        // A single real number is handed out by a stub factory on every call, so the second insert
        // reuses a primary key that is already taken.
        final Object jnlNo = ((IdFactory) IbsTest.context().getBean("idFactory")).generate();
        write.setIdFactory(new IdFactory() {
            public Object generate() {
                return jnlNo;
            }
        });
        write.execute(context());
        try {
            // Without wrapping, Spring's DataIntegrityViolationException escapes unchanged.
            write.execute(context());
            fail();
        } catch (DataIntegrityViolationException e) {
        }
        // With wrapping turned on, the same violation arrives as a PeRuntimeException keyed
        // "DataIntegrityViolation".
        write.setWrapPKViolationException(true);
        try {
            write.execute(context());
            fail();
        } catch (PeRuntimeException e) {
            assertEquals("DataIntegrityViolation", e.getMessageKey());
        }
    }

    @Test
    public void updateJournalDefaultsAndScrubs() throws Exception {
        ContextImpl ctx = context("TrsPassword", "pw-2", "PayeeName", "Wu");
        ((WriteJournal) IbsTest.context().getBean("writeJournal")).execute(ctx);
        UpdateJournal update = new UpdateJournal();
        update.setSqlMap(IbsTest.sqlMap());
        update.setExternFlag(true);
        update.setSensitiveFields(Collections.singletonList("TrsPassword"));
        update.execute(ctx);
        Map row = IbsTest.journal(ctx.getData("_JnlNo"));
        assertEquals("0", row.get("JnlStatus"));
        assertEquals("", row.get("RejCode"));
        assertNotNull(row.get("EndTime"));
        // JNL_DATA is read as raw bytes and turned back into a map with ExternUtil.deExtern.
        byte[] jnlData = (byte[]) new JdbcTemplate((DataSource) IbsTest.context().getBean("dataSource")).queryForObject(
                "SELECT JNL_DATA FROM JNL WHERE JNL_NO = ?", new Object[]{ctx.getData("_JnlNo")}, byte[].class);
        Map data = (Map) ExternUtil.deExtern(jnlData);
        assertEquals("Wu", data.get("PayeeName"));
        // The field listed as sensitive is removed from the stored blob, while ordinary data is
        // kept.
        assertFalse(data.containsKey("TrsPassword"));
    }
}
