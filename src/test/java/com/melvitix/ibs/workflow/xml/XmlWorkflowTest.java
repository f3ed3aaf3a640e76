/*
 * Runs XmlWorkflow scripts, both as configured flow transactions through IbsTest.run and as inline
 * scripts built with workflow and runFlow. workflow sets the script and actions and passes the
 * bean through Spring initialisation. runFlow seeds Trace with an empty string so Step can append
 * to it. Tests cover SQL loops and branches, prepare and submit scripts, sub-flows, list items,
 * named action lookup, for loops, choose, host calls and integrity errors.
 */
package com.melvitix.ibs.workflow.xml;

import static com.melvitix.IbsTest.balance;
import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.action.Action;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class XmlWorkflowTest {

    /** Records its name in the data's Trace. */
    private static class Step implements Action, com.melvitix.pe.action.Executable {
        private final String name;

        Step(String name) {
            this.name = name;
        }

        public void execute(Context context) {
            // Appends without a null check, so Trace must already be seeded, as runFlow does.
            context.setData("Trace", context.getData("Trace") + name);
        }
    }

    /** A workflow bean of the script, its actions set, as Spring makes one. */
    private static XmlWorkflow workflow(String script, Map actions) {
        XmlWorkflow workflow = new XmlWorkflow();
        workflow.setFlowScript(script);
        workflow.setActions(actions);
        // initializeBean returns the bean to use, which is cast back to XmlWorkflow.
        return (XmlWorkflow) IbsTest.context().getAutowireCapableBeanFactory().initializeBean(workflow, "test");
    }

    private static Context runFlow(String script, Map actions, Map configActions, String... data) {
        Map map = IbsTest.data(data);
        map.put("Trace", "");
        return IbsTest.execute(workflow(script, actions), configActions, map);
    }

    @Test
    public void sqlLoopsBranchesDataAndView() {
        // The expected values imply C0001 has one foreign-currency account and three local ones,
        // and C0002 has only local accounts. The view name is set by the flow.
        Context ctx = run("FlowAccountReview", "CifNo", "C0001");
        assertEquals("accounts in foreign currency: 1", ctx.getData("Summary"));
        assertEquals(new Integer(3), ctx.getData("LocalCount"));
        assertEquals("/WEB-INF/jsp/data.jsp", ctx.getData("_ViewName"));
        assertEquals("local currency only", run("FlowAccountReview", "CifNo", "C0002").getData("Summary"));
    }

    @Test
    public void prepareAndSubmitScriptsInsertUpdateCallTheHostAndFormat() throws Exception {
        // Adding a payee writes a bank text containing the host journal number from PayeeAccount
        // and a UTF-8 receipt with the payee name. The unknown account X9 is refused with
        // flow.unknown_payee_account.
        Context ctx = run("FlowPayeeAdd", "CifNo", "C0007", "PayeeAcNo", "H004", "PayeeName", "Wu");
        assertEquals("0", ctx.getData("_JnlStatus"));
        Map payee = (Map) ((List) run("PayeeList", "CifNo", "C0007").getData("_LISTRESULT")).get(0);
        assertEquals("this bank, host journal " + ((Map) ctx.getData("PayeeAccount")).get("_HostJnlNo"), payee.get("PayeeBank"));
        assertEquals(true, new String((byte[]) ctx.getData("Receipt"), "UTF-8").indexOf("PayeeName=Wu") >= 0);
        ctx = run("FlowPayeeAdd", "CifNo", "C0007", "PayeeAcNo", "X9", "PayeeName", "Wu");
        assertEquals("flow.unknown_payee_account", ((PeException) ctx.getData("_Exception")).getMessageKey());
    }

    @Test
    public void refusalFirstThenSubFlowHostTransferAndTemplate() {
        // A transfer of 1 raises the payee balance by exactly 1. Amount 60000 is refused before
        // anything runs, leaving no journal status and no result.
        BigDecimal before = new BigDecimal(balance("9558800001"));
        Context ctx = run("FlowSummary", "CifNo", "C0001", "PayAcNo", "6200010001", "RcvAcNo", "9558800001", "Amount", "1");
        assertEquals("run by FlowSummary", ctx.getData("Stamp"));
        assertEquals(new Integer(4), ctx.getData("_RESULT"));
        assertEquals(before.add(BigDecimal.ONE), new BigDecimal(balance("9558800001")));
        ctx = run("FlowSummary", "CifNo", "C0001", "Amount", "60000");
        assertEquals("flow.amount_too_large", ((PeException) ctx.getData("_Exception")).getMessageKey());
        assertNull(ctx.getData("_JnlStatus"));
        assertNull(ctx.getData("_RESULT"));
    }

    @Test
    public void payeeReadDeletedAndRefusedWhenGone() {
        // Deleting reads the payee name first, counts one deleted row as a Long, and sets the view
        // referer. A second delete finds nothing and is refused.
        run("PayeeAdd", "CifNo", "C0008", "PayeeAcNo", "D1", "PayeeName", "Zhou");
        Context ctx = run("FlowPayeeDelete", "CifNo", "C0008", "PayeeAcNo", "D1");
        assertEquals("Zhou", ctx.getData("PayeeName"));
        assertEquals(new Long(1), ctx.getData("_Count"));
        assertEquals("/WEB-INF/jsp/data.jsp", ctx.getData("_dynamicViewReferer"));
        ctx = run("FlowPayeeDelete", "CifNo", "C0008", "PayeeAcNo", "D1");
        assertEquals("ibs.no_records_found", ((PeException) ctx.getData("_Exception")).getMessageKey());
    }

    @Test
    public void listItemsAddedDeletedMergedAndJournalled() {
        // Count is 3 while the list holds 2 payees. The first item is merged with account type
        // SAV, the second has none, and each item is journalled with status "0".
        Context ctx = run("FlowPayeeItems", "CifNo", "C0001", "OwnCifNo", "C0002");
        List payees = (List) ctx.getData("Payees");
        assertEquals(new Integer(3), ctx.getData("Count"));
        assertEquals(2, payees.size());
        assertEquals("SAV", ((Map) payees.get(0)).get("AcType"));
        assertNull(((Map) payees.get(1)).get("AcType"));
        for (Object payee : payees) {
            assertEquals("0", IbsTest.journal(((Map) payee).get("_JnlNo")).get("JnlStatus"));
        }
    }

    @Test
    public void namedActionsComeFromTheTransactionFirstAndNestedFlowsRestoreTheOuter() {
        // "step" exists both in the workflow's actions and in the transaction's; the transaction's
        // wins, also inside the inner flow, while "other" comes only from the workflow. The
        // expected trace is therefore "configconfigother".
        Map actions = new HashMap();
        actions.put("step", new Step("template"));
        actions.put("other", new Step("other"));
        actions.put("inner", workflow("<execute name='step'/>", new HashMap()));
        Map configActions = new HashMap();
        configActions.put("step", new Step("config"));
        Context ctx = runFlow("<flow><execute name='step'/><submit name='inner'/><execute name='other'/></flow>", actions, configActions);
        assertEquals("configconfigother", ctx.getData("Trace"));
        // Even after a script that throws a runtime exception, currentXmlWorkFlow holds nothing
        // afterwards.
        runFlow("<throw messageId='x' runtimeException='true'/>", null, null);
        assertNull(XmlWorkflow.currentXmlWorkFlow.get());
    }

    @Test
    public void forRangesAndItems() {
        Context ctx = runFlow("<for begin='1' end='7' step='3' varStatus='I'><setData property='Last' value='variable'/></for>", null, null);
        assertEquals(new Integer(7), ctx.getData("Last"));
        assertEquals(new Integer(2), ctx.getData("I"));
        assertNull(ctx.getVariable());
        // Over the absent Accounts item list, no status is written to I.
        ctx = runFlow("<for items='#Accounts' varStatus='I'><setData property='Last'/></for>", null, null);
        assertNull(ctx.getData("I"));
        // After the inner range loop, setData with no value stores the outer item "Li", so the
        // inner loop does not leave its own variable in place.
        ctx = runFlow("<for items='#Name'><sequence><for begin='1' end='2' step='1'><setData property='N' value='variable'/></for>"
                + "<setData property='Outer'/></sequence></for>", null, null, "Name", "Li");
        assertEquals("Li", ctx.getData("Outer"));
    }

    @Test
    public void issueHostAddsAJournalNumberWhenAsked() {
        // With generateJnlNo, the host transfer records a journal number, which then appears in
        // the History row of F001 stored under resultName.
        runFlow("<issueHost hostTransport='hostTransport' hostTrsCode='Transfer' idFactoryId='idFactory' generateJnlNo='true'/>",
                null, null, "PayAcNo", "F001", "RcvAcNo", "F002", "Amount", "1");
        Context ctx = runFlow("<issueHost hostTransport='hostTransport' hostTrsCode='History' resultName='History'/>", null, null, "AcNo", "F001");
        List rows = (List) ((Map) ctx.getData("History")).get("List");
        assertEquals(1, rows.size());
        assertEquals(true, ((Map) rows.get(0)).get("_JnlNo") != null);
    }

    @Test
    public void chooseRunsTheOtherwiseOnlyWhenNoWhenHolds() {
        // Pick "a" satisfies the when and runs only a; "z" falls through to otherwise and runs
        // only b.
        String script = "<choose><when test='#Pick == \"a\"'><execute name='a'/></when><otherwise><execute name='b'/></otherwise></choose>";
        Map actions = new HashMap();
        actions.put("a", new Step("a"));
        actions.put("b", new Step("b"));
        assertEquals("a", runFlow(script, actions, null, "Pick", "a").getData("Trace"));
        assertEquals("b", runFlow(script, actions, null, "Pick", "z").getData("Trace"));
    }

    @Test
    public void sqlStepsReportIntegrityViolations() {
        // Inserting an existing payee fails with xmlflow.invalid_insert by default; a message
        // attribute replaces that key.
        Context ctx = runFlow("<sqlInsert sqlName='payee.insert'/>", null, null, "CifNo", "C0001", "PayeeAcNo", "6200020001");
        assertEquals("xmlflow.invalid_insert", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
        ctx = runFlow("<sqlInsert sqlName='payee.insert' message='payee.taken'/>", null, null, "CifNo", "C0001", "PayeeAcNo", "6200020001");
        assertEquals("payee.taken", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
    }
}
