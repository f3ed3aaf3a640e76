package com.melvitix.uibs.rule;

import static com.melvitix.IbsTest.run;
import static com.melvitix.uibs.Users.load;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.template.AbstractTemplate;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * BankBalanceQuery through ruleHostTransport to the stub host IbsTest starts, and the XML transport
 * against a small XML host here. Bank 001's rules: host localhost, timeout 3000, 800 for Balance;
 * bank 002's: port 19005, where no host listens.
 */
public class RuleBasedTcpTransportTest {

    @Test
    public void hostRequestAtTheBanksEndpointAndTimeouts() {
        Context ctx = run("BankBalanceQuery", "BankId", "001", "AcNo", "H006");
        assertNotNull(ctx.getData("Balance"));
        assertEquals("0", ctx.getData("_JnlStatus"));
        ctx = run("BankBalanceQuery", "BankId", "001", "AcNo", "H006", "Delay", "1000");
        assertEquals("peservice.can_not_reach_host", ctx.getData("_RejCode"));
        assertEquals("1", ctx.getData("_JnlStatus"));
        ctx = run("BankBalanceQuery", "BankId", "001", "_HostTransactionCode", "Echo", "Delay", "1300");
        assertEquals("000000", ctx.getData("_RejCode"));
        ctx = run("BankBalanceQuery", "BankId", "002", "AcNo", "H006");
        assertEquals("1", ctx.getData("_JnlStatus"));
        assertEquals("127.0.0.1:19005", ((PeException) ctx.getData("_Exception")).getArgs()[1]);
    }

    @Test
    public void theUsersBankComesBeforeBankId() {
        Context ctx = run("BankBalanceQuery", load("zhangsan"), IbsTest.data("BankId", "002", "AcNo", "H006"));
        assertNotNull(ctx.getData("Balance"));
        ctx = run("BankBalanceQuery", "BankId", "009", "AcNo", "H006");
        assertEquals("uibs.invalid_bankid", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
        ctx = run("BankBalanceQuery", "AcNo", "H006");
        assertEquals("uibs.both_user_and_bankid_is_null", ((PeRuntimeException) ctx.getData("_Exception")).getMessageKey());
    }

    /**
     * Answers one request, read up to its end tag, with its length, and keeps the connection open.
     */
    private int xmlHost() throws Exception {
        final ServerSocket server = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    Socket socket = server.accept();
                    InputStream in = socket.getInputStream();
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    while (!request.toString("UTF-8").endsWith("</Message>")) {
                        request.write(in.read());
                    }
                    socket.getOutputStream().write(("<Message>" + request.size() + "</Message>").getBytes("UTF-8"));
                    Thread.sleep(2000);
                    socket.close();
                    server.close();
                } catch (Exception e) {
                    // the test sees no reply
                }
            }
        }.start();
        return server.getLocalPort();
    }

    @Test
    public void xmlTransportReadsTheReplyUpToItsEndTag() throws Exception {
        final RuleBasedXMLTcpTransport transport = (RuleBasedXMLTcpTransport) IbsTest.context().getBean("ruleXmlTcpTransport");
        transport.setPort(xmlHost());
        TransactionConfig config = new TransactionConfig();
        config.setTemplate(new AbstractTemplate() {
            public void execute(Context context) throws PeException {
                context.setData("reply", transport.submit("<Message>hello</Message>"));
            }
        });
        ContextImpl ctx = new ContextImpl("XmlHost", config, new ClientInfoImpl("HTTP", "127.0.0.1", "test"));
        ctx.setData("BankId", "001");
        long start = System.currentTimeMillis();
        try {
            ((CoreControllerImpl) IbsTest.context().getBean("coreController")).execute(ctx);
        } finally {
            transport.setPort(Integer.parseInt(System.getProperty("host.port")));
        }
        assertEquals("<Message>24</Message>", ctx.getData("reply"));
        assertTrue(System.currentTimeMillis() - start < 1500);
    }
}
