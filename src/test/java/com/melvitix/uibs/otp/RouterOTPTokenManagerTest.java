/*
 * Tests RouterMatrixOTPTokenManager against the Transport stub that manager installs. The stub
 * stores the last submitted map in the request field and either returns a canned reply or throws
 * CommunicationException. createToken and verifyToken are each checked for the success code
 * 000000, for a host refusal mapped to a ValidationRuntimeException key and args, and for an
 * unreachable host.
 */
package com.melvitix.uibs.otp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.service.comm.CommunicationException;
import com.melvitix.pe.service.comm.Transport;
import com.melvitix.pe.validation.ValidationRuntimeException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class RouterOTPTokenManagerTest {
    /**
     * Shared by every stub this instance makes and overwritten on each submit, so it holds only
     * the last request sent.
     */
    private Map request;

    /** A manager whose host answers the reply, or fails to be reached for a null reply. */
    private RouterMatrixOTPTokenManager manager(final Map reply) {
        RouterMatrixOTPTokenManager manager = new RouterMatrixOTPTokenManager();
        manager.setTransport(new Transport() {
            public Object submit(Object data) throws CommunicationException {
                request = (Map) data;
                if (reply == null) {
                    throw new CommunicationException("peservice.can_not_reach_host");
                }
                return reply;
            }
        });
        return manager;
    }

    /**
     * Every reply carries OTPIndex 17, so any successful createToken must give a token with index
     * "17".
     */
    private Map reply(String rejCode, String rejMsg) {
        Map reply = new HashMap();
        reply.put("_RejCode", rejCode);
        reply.put("_RejMsg", rejMsg);
        reply.put("OTPIndex", "17");
        return reply;
    }

    /**
     * OTPPassword 1234 is set because verifyToken sends it; apply picks createToken over
     * verifyToken. The final return null only ends the method, since fail throws before it.
     */
    private ValidationRuntimeException refusal(RouterMatrixOTPTokenManager manager, boolean apply) {
        ContextImpl ctx = new ContextImpl(null);
        ctx.setData("OTPPassword", "1234");
        try {
            if (apply) {
                manager.createToken(ctx);
            } else {
                manager.verifyToken(ctx);
            }
            fail();
        } catch (ValidationRuntimeException e) {
            return e;
        }
        return null;
    }

    @Test
    public void applyKeepsTheIndexOrRefusesWithTheHostCode() {
        assertEquals("17", ((MatrixOTPToken) manager(reply("000000", null)).createToken(new ContextImpl(null))).getIndex());
        ValidationRuntimeException e = refusal(manager(reply("E300", "no card")), true);
        assertEquals("fail_to_get_otp_index", e.getMessageKey());
        // For createToken the key is fixed and the host code is the only argument; the host
        // message is dropped.
        assertArrayEquals(new Object[]{"E300"}, e.getArgs());
    }

    @Test
    public void verifySendsTheDigitsAndRefusesWithTheHostCode() {
        ContextImpl ctx = new ContextImpl(null);
        ctx.setData("OTPPassword", "1234");
        assertEquals(1, manager(reply("000000", null)).verifyToken(ctx));
        // The digits 1234 reach the host comma-separated, as "1,2,3,4".
        assertEquals("1,2,3,4", request.get("OTPPassword"));
        ValidationRuntimeException e = refusal(manager(reply("E201", "wrong password")), false);
        // For verifyToken the host code itself becomes the key and the host message the argument;
        // a null message gives null args, not an array holding null.
        assertEquals("E201", e.getMessageKey());
        assertArrayEquals(new Object[]{"wrong password"}, e.getArgs());
        assertEquals(null, refusal(manager(reply("E201", null)), false).getArgs());
    }

    @Test
    public void anUnreachableHostIsNoRefusal() {
        // Both calls turn the CommunicationException into fail_to_connect_otp_server instead of a
        // host code.
        assertEquals("fail_to_connect_otp_server", refusal(manager(null), true).getMessageKey());
        assertEquals("fail_to_connect_otp_server", refusal(manager(null), false).getMessageKey());
    }
}
