/*
 * Sends host requests through IbsTest.run and reads the outcome from the context. A reply sets
 * Balance and _JnlStatus 0; a timeout or a silent host sets _JnlStatus 1. The bank is taken from
 * the user when there is one, else from BankId. Bank 002's port rule is changed in the shared
 * cache and put back in a finally block.
 */
package com.melvitix.uibs.rule;

import static com.melvitix.IbsTest.run;
import static com.melvitix.uibs.Users.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;

import java.net.ServerSocket;

import org.junit.Test;

/**
 * BankBalanceQuery through ruleHostTransport, and BankBalanceQueryXml through the XML transport,
 * to the stub host IbsTest starts. Bank 001's rules: host localhost, timeout 3000, 800 for Balance;
 * bank 002's: port 19005, which the test moves to a port of its own.
 */
public class RuleBasedTcpTransportTest {

    @Test
    public void hostRequestAtTheBanksEndpointAndTimeouts() throws Exception {
        Context ctx = run("BankBalanceQuery", "BankId", "001", "AcNo", "H006");
        assertNotNull(ctx.getData("Balance"));
        assertEquals("0", ctx.getData("_JnlStatus"));
        // A delay of 1000 exceeds Balance's 800 timeout, so the host counts as unreachable.
        ctx = run("BankBalanceQuery", "BankId", "001", "AcNo", "H006", "Delay", "1000");
        assertEquals("peservice.can_not_reach_host", ctx.getData("_RejCode"));
        assertEquals("1", ctx.getData("_JnlStatus"));
        // Echo has no timeout of its own and takes the bank's 3000, so a delay of 1300 still
        // succeeds.
        ctx = run("BankBalanceQuery", "BankId", "001", "_HostTransactionCode", "Echo", "Delay", "1300");
        assertEquals("000000", ctx.getData("_RejCode"));
        // Bank 002's port rule moved to a port of this test, which takes the request and answers nothing.
        ServerSocket silent = new ServerSocket(0);
        BankSysRule port = ((CachedBankRuleAttribute) IbsTest.context().getBean("cachedBankRuleAttribute")).getResource("2", "CSXml", "Port");
        try {
            // setRuleDef changes the cached rule object itself, so every later lookup sees the new
            // port until the finally puts 19005 back.
            port.setRuleDef(String.valueOf(silent.getLocalPort()));
            ctx = run("BankBalanceQuery", "BankId", "002", "AcNo", "H006");
        } finally {
            port.setRuleDef("19005");
            silent.close();
        }
        assertEquals("1", ctx.getData("_JnlStatus"));
        // The exception's second argument is the host and port it tried, which shows that the
        // changed rule was used.
        assertEquals("127.0.0.1:" + silent.getLocalPort(), ((PeException) ctx.getData("_Exception")).getArgs()[1]);
    }

    @Test
    public void theUsersBankComesBeforeBankId() {
        Context ctx = run("BankBalanceQuery", load("zhangsan"), IbsTest.data("BankId", "002", "AcNo", "H006"));
        assertNotNull(ctx.getData("Balance"));
        // With no user, an unknown BankId is refused, and with neither a user nor a BankId the
        // request has no bank at all.
        ctx = run("BankBalanceQuery", "BankId", "009", "AcNo", "H006");
        assertEquals("uibs.invalid_bankid", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
        ctx = run("BankBalanceQuery", "AcNo", "H006");
        assertEquals("uibs.both_user_and_bankid_is_null", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
    }

    @Test
    public void xmlHostRequestAtTheBanksEndpointAndTimeouts() {
        // The XML transport follows the same endpoint and timeout rules, with a delay of 1000
        // again giving _JnlStatus 1.
        Context ctx = run("BankBalanceQueryXml", "BankId", "001", "AcNo", "H006");
        assertNotNull(ctx.getData("Balance"));
        assertEquals("0", ctx.getData("_JnlStatus"));
        ctx = run("BankBalanceQueryXml", "BankId", "001", "AcNo", "H006", "Delay", "1000");
        assertEquals("1", ctx.getData("_JnlStatus"));
    }
}
