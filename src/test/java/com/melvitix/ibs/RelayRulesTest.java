/*
 * Checks the relay rules without the relay listeners, using four cases. TrsRelayUtil.relay gets a
 * canned reply naming an exception. relayWithUserId's request is checked for the fields it adds.
 * ClusterRelayTcpTransport's choice of instance is checked as registrations age.
 * TwoPhaseActionRelayTemplate is checked for refusing an unknown phase. Answering stands in for
 * the network: it returns one fixed reply and keeps the last request, so the map the relay sends
 * can be compared field by field.
 */
package com.melvitix.ibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.melvitix.IbsTest;
import com.melvitix.ibs.util.TrsRelayUtil;
import com.melvitix.ibs.workflow.TwoPhaseActionRelayTemplate;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.core.User;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.template.AbstractTemplate;
import com.melvitix.pe.validation.RemoteRejectException;
import com.melvitix.uibs.Users;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RelayRulesTest {

    /** Answers the reply, keeping the request. */
    private static class Answering implements Transport {
        /**
         * The same map is returned on every submit.
         */
        private final Map reply;
        /**
         * Null until the first submit; each submit overwrites it. A non-Map request fails the
         * cast.
         */
        private Map request;

        Answering(Map reply) {
            this.reply = reply;
        }

        public Object submit(Object data) {
            request = (Map) data;
            return reply;
        }
    }

    /**
     * Returns the PeException that relay throws for the reply, or null when relay returns
     * normally.
     */
    private static PeException relayFailure(Map reply) {
        try {
            TrsRelayUtil.relay(new HashMap(), "Test", new Answering(reply));
            return null;
        } catch (PeException e) {
            return e;
        }
    }

    @Test
    public void replyNamingAnExceptionIsRethrownAsThatException() {
        // MessageCode is expected to become the message key of the rebuilt exception.
        Map reply = IbsTest.data("ExceptionName", RemoteRejectException.class.getName(), "MessageCode", "host.E101");
        Object[] args = new Object[]{"no funds", "J1"};
        // With ExceptionArgs present, the named class RemoteRejectException is expected, carrying
        // these exact args.
        reply.put("ExceptionArgs", args);
        PeException e = relayFailure(reply);
        assertSame(RemoteRejectException.class, e.getClass());
        assertEquals("host.E101", e.getMessageKey());
        assertArrayEquals(args, e.getArgs());

        // Without ExceptionArgs the same reply is expected to give a plain PeException with the
        // key and null args.
        reply.remove("ExceptionArgs");
        e = relayFailure(reply);
        assertSame(PeException.class, e.getClass());
        assertEquals("host.E101", e.getMessageKey());
        assertNull(e.getArgs());

        // Without MessageCode the key is the empty string, not null.
        reply.remove("MessageCode");
        assertEquals("", relayFailure(reply).getMessageKey());

        // A class name that does not load is expected to give the fixed key
        // ibserror.uncertain_exceptionName.
        reply.put("ExceptionName", "com.melvitix.NoSuchException");
        assertEquals("ibserror.uncertain_exceptionName", relayFailure(reply).getMessageKey());
        // A class that loads but is a PeRuntimeException gets the same uncertain key, even with
        // args.
        reply.put("ExceptionName", PeRuntimeException.class.getName());
        reply.put("ExceptionArgs", args);
        assertEquals("ibserror.uncertain_exceptionName", relayFailure(reply).getMessageKey());
    }

    @Test
    public void relayWithUserIdAddsTheUserAndItsCustomer() throws PeException {
        // The context has no config or client info, only data and a user; relayWithUserId reads
        // nothing else here.
        ContextImpl ctx = new ContextImpl("Test", null, null);
        ctx.setData("AcNo", "6200010001");
        ctx.setUser(Users.load("zhangsan"));
        Answering transport = new Answering(new HashMap());
        // The expected request is the context data plus transactionId "Other", the user id and the
        // user's customer number (C0001 for zhangsan).
        TrsRelayUtil.relayWithUserId(ctx, "Other", transport);
        assertEquals(IbsTest.data("AcNo", "6200010001", "transactionId", "Other", "_UserId", "zhangsan", "_CifNo", "C0001"),
                transport.request);
        // The added fields go only into the request map; the context data keeps only AcNo.
        assertNull(ctx.getData("transactionId"));
    }

    /**
     * The instance ids the transport picks for count submits in one transaction of the user
     * (null: the user's own instance, no_available_item: none), at a port where nothing listens.
     */
    private static List picks(final ClusterRelayTcpTransport transport, User user, final int count) throws Exception {
        // Filled in submit order, one entry per submit, by the template below.
        final List picks = new ArrayList();
        TransactionConfig config = new TransactionConfig();
        config.setTemplate(new AbstractTemplate() {
            public void execute(Context context) {
                for (int i = 0; i < count; i++) {
                    // Cleared before each submit, so a pick left by the previous round is not read
                    // again as this round's.
                    context.setData("RelayInstanceId", null);
                    try {
                        // Every connect fails because nothing listens on the port, but the
                        // instance choice has already been made before the CommunicationException.
                        transport.submit("request");
                    } catch (CommunicationException e) {
                        // nothing listens there
                    } catch (PeRuntimeException e) {
                        // When no instance is left, the PeRuntimeException's key
                        // (No_Available_Item) is recorded as the pick.
                        context.setData("RelayInstanceId", e.getMessageKey());
                    }
                    picks.add(context.getData("RelayInstanceId"));
                }
            }
        });
        ContextImpl ctx = new ContextImpl("Test", config, null);
        ctx.setUser(user);
        // A CoreControllerImpl built here, not the Spring bean, runs the template with the user
        // set on the context. The transport then reads the user and writes RelayInstanceId into
        // that context.
        new CoreControllerImpl().execute(ctx);
        return picks;
    }

    @Test
    public void instancesTakeTurnsUntilTheyExpire() throws Exception {
        // Binding port 0 and closing the socket gives a port that nothing listens on.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Integer port = new Integer(closed.getLocalPort());
        ClusterRelayTcpTransport transport = new ClusterRelayTcpTransport();
        // Registrations older than 1000 ms are expected to expire: a pick uses only instances
        // registered within the timeout.
        transport.setCacheTimeout(1000);
        transport.register("a", "127.0.0.1", port);
        transport.register("b", "127.0.0.1", port);
        // One submit outside any transaction: only the CommunicationException from the closed port
        // is expected.
        try {
            transport.submit("request");
        } catch (CommunicationException e) {
            // picked an instance with no transaction running; nothing listens there
        }
        // The user is pinned to instance "a".
        IbsUser user = new IbsUser();
        user.setRelayInstanceId("a");
        // Without a user the two instances alternate. For example, picks of [a, b, a, b] or [b, a,
        // b, a] pass both checks.
        List picks = picks(transport, null, 4);
        assertFalse(picks.get(0).equals(picks.get(1)));
        assertEquals(picks.subList(0, 2), picks.subList(2, 4));
        // While "a" is registered, the pinned user's submits go to its own instance, so no
        // RelayInstanceId is set and both picks are null.
        assertEquals(Arrays.asList(new Object[]{null, null}), picks(transport, user, 2));

        // At about 600 ms "b" registers again, resetting its age. At about 1200 ms "a" is about
        // 1200 ms old, past the 1000 ms timeout, while "b" is about 600 ms old.
        Thread.sleep(600);
        transport.register("b", "127.0.0.1", port);
        Thread.sleep(600);
        // The user's expired instance is replaced by "b" on every submit.
        assertEquals(Arrays.asList(new Object[]{"b", "b"}), picks(transport, user, 2));
        // After another 1100 ms "b" is about 1700 ms old too, so nothing is left to pick.
        Thread.sleep(1100);
        assertEquals(Collections.singletonList("No_Available_Item"), picks(transport, null, 1));
    }

    @Test
    public void relayedPhaseOtherThanPrepareOrSubmitIsRefused() {
        // The template runs directly with no actions. Only "prepare" and "submit" are accepted, so
        // "commit" is refused before any action runs.
        Context ctx = IbsTest.execute(new TwoPhaseActionRelayTemplate(), new HashMap(), IbsTest.data("actionmethod", "commit"));
        assertEquals("invalid_action_method", ((PeException) ctx.getData("_Exception")).getMessageKey());
    }
}
