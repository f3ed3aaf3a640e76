/*
 * Each test runs a payee transaction through IbsTest.run and checks both the context data and the
 * journal row found by the context's "_JnlNo". A successful run leaves journal status "0", an
 * empty reject code and an end time. A rejected run leaves status "2" and its reject code in both
 * places. The tests share database state: the add, modify, delete and list steps for C0002 must
 * run in order.
 */
package com.melvitix.ibs.action.sql;

import static com.melvitix.IbsTest.journal;
import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melvitix.pe.core.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * Create, change, remove and list payees through the SQL actions, each leaving its journal row.
 */
public class PayeeTransactionsTest {

    /**
     * Looks up the journal row by the number the run stored in the context.
     */
    private Map journalOf(Context ctx) {
        return journal(ctx.getData("_JnlNo"));
    }

    @Test
    public void insertUpdateDeleteAndList() {
        Context ctx = run("PayeeAdd", "CifNo", "C0002", "PayeeAcNo", "300", "PayeeName", "Qian", "PayeeBank", "B");
        assertEquals("0", journalOf(ctx).get("JnlStatus"));
        assertEquals("", journalOf(ctx).get("RejCode"));
        assertNotNull(journalOf(ctx).get("EndTime"));
        ctx = run("PayeeModify", "CifNo", "C0002", "PayeeAcNo", "300", "PayeeName", "Qian Yi", "PayeeBank", "B");
        // "_Count" holds the number of rows changed, as a Long.
        assertEquals(new Long(1), ctx.getData("_Count"));
        ctx = run("PayeeList", "CifNo", "C0002");
        assertEquals("Qian Yi", ((Map) ((List) ctx.getData("_LISTRESULT")).get(0)).get("PayeeName"));
        assertEquals("PayeeList", journalOf(ctx).get("TransName"));
        ctx = run("PayeeDelete", "CifNo", "C0002", "PayeeAcNo", "300");
        assertEquals(new Long(1), ctx.getData("_Count"));
        ctx = run("PayeeList", "CifNo", "C0002");
        // Listing after the delete finds nothing; an empty list is treated as a reject with
        // ibs.no_records_found and journal status "2".
        assertEquals("ibs.no_records_found", ctx.getData("_RejCode"));
        assertEquals("2", journalOf(ctx).get("JnlStatus"));
    }

    @Test
    public void mapQueryIsKeyedByKeyName() {
        // A map query returns a Map keyed by payee account number with the payee name as value,
        // not a list of rows.
        Map names = (Map) run("PayeeMap", "CifNo", "C0001").getData("_LISTRESULT");
        assertEquals("Li Si", names.get("6200020001"));
        assertEquals("Wang Wu", names.get("9558800001"));
    }

    @Test
    public void duplicateInsertIsRejectedAndJournalled() {
        Context ctx = run("PayeeAdd", "CifNo", "C0001", "PayeeAcNo", "6200020001", "PayeeName", "Li Si");
        // Inserting an existing payee account breaks the unique key; the run records
        // "DataIntegrityViolation" in the context and in the journal instead of throwing.
        assertEquals("DataIntegrityViolation", ctx.getData("_RejCode"));
        assertEquals("2", ctx.getData("_JnlStatus"));
        assertEquals("DataIntegrityViolation", journalOf(ctx).get("RejCode"));
        assertEquals("2", journalOf(ctx).get("JnlStatus"));
    }

    @Test
    public void storedProcedureOutParameterComesBack() {
        Context ctx = run("PayeeList", "CifNo", "C0001");
        // PayeeCount is filled from the stored procedure's out parameter as an Integer; C0001 has
        // the two payees seen in the map test.
        assertEquals(new Integer(2), ctx.getData("PayeeCount"));
    }
}
