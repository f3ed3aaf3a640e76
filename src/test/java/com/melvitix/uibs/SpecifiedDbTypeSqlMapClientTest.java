/*
 * Checks the SqlMap client that routes statements to HSQLDB twins. The DbTypeAccountList
 * transaction reads through the twin statement, and a direct call is renamed with the ForHSQLDB
 * suffix only when it passes a parameter argument.
 */
package com.melvitix.uibs;

import static org.junit.Assert.assertEquals;

import com.ibatis.sqlmap.client.SqlMapException;
import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.orm.ibatis.SqlMapClientOperations;

public class SpecifiedDbTypeSqlMapClientTest {

    @Test
    public void transactionQueriesTheHsqldbTwin() {
        // TO_DATE of the twin takes 2023-02-30 as 2023-03-02; account.list's CAST refuses it.
        Context ctx = IbsTest.run("DbTypeAccountList", "CifNo", "C0001", "OpenDate", "2023-02-30");
        List rows = (List) ctx.getData("_LISTRESULT");
        assertEquals(1, rows.size());
        assertEquals("6200010004", ((Map) rows.get(0)).get("AcNo"));
    }

    @Test
    public void onlyCallsWithAParameterAreRenamed() {
        SqlMapClientOperations sqlMap = (SqlMapClientOperations) IbsTest.context().getBean("hsqldbSqlMap");
        // Without a parameter the original rule.loadBank runs and returns two rows.
        assertEquals(2, sqlMap.queryForList("rule.loadBank").size());
        try {
            // With a parameter, even null, the name becomes rule.loadBankForHSQLDB, and since no
            // such statement exists, the error message proves the renaming.
            sqlMap.queryForList("rule.loadBank", null);
        } catch (SqlMapException e) {
            assertEquals("There is no statement named rule.loadBankForHSQLDB in this SqlMap.", e.getMessage());
            return;
        }
        throw new AssertionError("rule.loadBankForHSQLDB is no statement");
    }
}
