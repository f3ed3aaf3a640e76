package com.melvitix;

import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.core.User;
import com.melvitix.pe.template.Template;

import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletContext;

import org.springframework.context.ApplicationContext;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockServletContext;
import org.springframework.orm.ibatis.SqlMapClientOperations;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * The web application's Spring files, loaded once as its web application context (on the
 * servlet context of src/main/webapp), and a transaction run the way the channel servlet runs it.
 */
public class IbsTest {
    private static XmlWebApplicationContext context;
    private static final Map users = new HashMap();

    public static synchronized ApplicationContext context() {
        if (context == null) {
            startHost();
            System.setProperty("relay.portA", freePort());
            System.setProperty("relay.portB", freePort());
            System.setProperty("event.port", freePort());
            System.setProperty("event.peers", "");
            MockServletContext servletContext = new MockServletContext("src/main/webapp", new FileSystemResourceLoader());
            context = new XmlWebApplicationContext();
            context.setServletContext(servletContext);
            context.setConfigLocations(new String[]{"classpath*:spring/*.xml"});
            context.refresh();
            servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, context);
        }
        return context;
    }

    public static ServletContext servletContext() {
        context();
        return context.getServletContext();
    }

    public static String freePort() {
        try {
            ServerSocket probe = new ServerSocket(0);
            probe.close();
            return String.valueOf(probe.getLocalPort());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the stub host (stubs/host) on a free port of this machine, with accounts H001..H006
     * of 1000, P001, P002 and E001 (no transfers) for the paging tests, H007 (100000) and H008 for
     * the authorisation tests, R001..R003 for the relay tests, 6200010002 for the signed transfers, W001 (1000) and
     * W002 for the WAP page, F001 and F002 for the flows, and points the host transports at it with short timeouts (ms).
     */
    private static void startHost() {
        try {
            final String port = freePort();
            Thread host = new Thread() {
                public void run() {
                    try {
                        Class.forName("HostStub").getMethod("main", String[].class).invoke(null, new Object[]{
                                new String[]{port, "H001=1000", "H002=1000", "H003=1000", "H004=1000", "H005=1000", "H006=1000",
                                "P001=100000", "P002=0", "E001=0", "H007=100000", "H008=1000", "6200010001=1000", "6200040001=1000", "9558800001=0", "R001=1000", "R002=1000", "R003=0",
                                "6200010002=1000", "W001=1000", "W002=0", "F001=10", "F002=0"}});
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
            };
            host.setDaemon(true);
            host.start();
            for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
                try {
                    new Socket("127.0.0.1", Integer.parseInt(port)).close();
                    break;
                } catch (java.io.IOException e) {
                    if (System.currentTimeMillis() > end) {
                        throw e;
                    }
                }
            }
            System.setProperty("host.port", port);
            System.setProperty("host.timeout", "1000");
            System.setProperty("host.balanceTimeout", "300");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The one-time password the stub host issued last for the user and OTP number.
     */
    public static String otpPassword(String userId, String otpNo) {
        try {
            Field passwords = Class.forName("HostStub").getDeclaredField("passwords");
            passwords.setAccessible(true);
            return (String) ((Map) passwords.get(null)).get(userId + "/" + otpNo);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Logs the user in with the password the apply transaction has the host issue; the context
     * holds the user, or "_Exception".
     */
    public static ContextImpl login(String loginTransaction, String applyTransaction, String userId, String otpNo) {
        run(applyTransaction, "UserId", userId);
        return run(loginTransaction, "UserId", userId, "OTPPassword", otpPassword(userId, otpNo));
    }

    /**
     * The balance the stub host keeps for the account, as BalanceQuery answers it.
     */
    public static String balance(String acNo) {
        return (String) run("BalanceQuery", "AcNo", acNo).getData("Balance");
    }

    public static SqlMapClientOperations sqlMap() {
        return (SqlMapClientOperations) context().getBean("sqlMap");
    }

    /**
     * The journal row of the number, as common.selectJnl reads it.
     */
    public static Map journal(Object jnlNo) {
        return (Map) sqlMap().queryForObject("common.selectJnl", data("JnlNo", (String) jnlNo));
    }

    /**
     * The user logged in through Login with the SMS one-time password of its OTP number, once a run.
     */
    public static synchronized User user(String userId) {
        User user = (User) users.get(userId);
        if (user == null) {
            Map otp = (Map) sqlMap().queryForObject("user.otpInfo", data("UserId", userId));
            user = login("Login", "SmsOtpApply", userId, (String) otp.get("OTPNo")).getUser();
            if (user == null) {
                throw new IllegalStateException("login of " + userId + " failed");
            }
            users.put(userId, user);
        }
        return user;
    }

    public static Map data(String... keysAndValues) {
        Map data = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return data;
    }

    /**
     * Runs the transaction; its failure is kept under "_Exception" in the context's data.
     */
    public static ContextImpl run(String transactionId, User user, Map data) {
        return run(transactionId, user, new HashMap(), data);
    }

    /**
     * Runs the transaction with the session attributes, which keep what the run leaves there.
     */
    public static ContextImpl run(String transactionId, User user, Map session, Map data) {
        return run(transactionId, new ClientInfoImpl("HTTP", "127.0.0.1", "test"), user, session, data);
    }

    /**
     * The same from the client (its channel and certificates).
     */
    public static ContextImpl run(String transactionId, ClientInfo clientInfo, User user, Map session, Map data) {
        CoreControllerImpl controller = (CoreControllerImpl) context().getBean("coreController");
        ContextImpl ctx = null;
        try {
            ctx = controller.createContext(transactionId, clientInfo);
            ctx.setUser(user);
            ctx.getSession().putAll(session);
            ctx.setDataMap(data);
            controller.execute(ctx);
            session.clear();
            session.putAll(ctx.getSession());
        } catch (Exception e) {
            if (ctx == null) {
                throw new IllegalStateException(e);
            }
            ctx.setData("_Exception", e);
        }
        return ctx;
    }

    /**
     * Runs the template directly on a transaction "Test" of the given actions; its failure is
     * kept under "_Exception".
     */
    public static ContextImpl execute(Template template, Map actions, Map data) {
        TransactionConfig config = new TransactionConfig();
        config.setTemplate(template);
        config.setActions(actions);
        ContextImpl ctx = new ContextImpl("Test", config, new ClientInfoImpl("HTTP", "127.0.0.1", "test"));
        ctx.setDataMap(data);
        try {
            template.execute(ctx);
        } catch (Exception e) {
            ctx.setData("_Exception", e);
        }
        return ctx;
    }

    public static ContextImpl run(String transactionId, String... keysAndValues) {
        return run(transactionId, null, data(keysAndValues));
    }
}
