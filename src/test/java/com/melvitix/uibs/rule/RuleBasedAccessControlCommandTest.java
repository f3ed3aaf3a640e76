package com.melvitix.uibs.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Certs;
import com.melvitix.uibs.Users;
import com.melvitix.uibs.otp.MatrixOTPToken;
import com.melvitix.uibs.otp.OTPToken;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The confirmation of a transfer (uibs TrsConfirmTemplate) and its submit, which
 * RuleBasedAccessControlCommand lets through only with the one-time password, the signature and
 * the pay code: qianyi (matrix card) pays from 6200010002, an account with pay codes.
 */
public class RuleBasedAccessControlCommandTest {
    private static final String SIGNED = "PayAcNo=6200010002&RcvAcNo=H001&Amount=10";
    private final IbsUser user = Users.load("qianyi");
    private final Map session = new HashMap();

    private ContextImpl confirm() {
        return IbsTest.run("SecureTransferConfirm", Certs.client("qianyi"), user, session,
                IbsTest.data("PayAcNo", "6200010002", "RcvAcNo", "H001", "Amount", "10"));
    }

    /**
     * The submit after a confirmation, with the password the host issued (the confirmation sends
     * no UserId), the signature and the pay code unless they are given; the refusal's key or null.
     */
    private String submit(String password, String signed, String payCode) {
        ContextImpl confirmed = confirm();
        Map data = IbsTest.data("PayAcNo", "6200010002", "RcvAcNo", "H001", "Amount", "10",
                "OTPPassword", password == null ? IbsTest.otpPassword("null", "M0008") : password,
                "_Signature", Certs.sign("qianyi", signed),
                "PayCode", payCode == null ? ((OTPToken) confirmed.getData("_PayCodeToken")).getUniqueId() : payCode);
        Object e = IbsTest.run("SecureTransfer", Certs.client("qianyi"), user, session, data).getData("_Exception");
        return e == null ? null : e instanceof PeException ? ((PeException) e).getMessageKey()
                : ((PeRuntimeException) e).getMessageKey();
    }

    @Test
    public void theConfirmationAsksForTheProductsChecks() {
        ContextImpl ctx = confirm();
        assertNull(ctx.getData("_Exception"));
        assertEquals("M01", ctx.getData("OTPVendorId"));
        assertEquals("M0008", ctx.getData("OTPNo"));
        assertNotNull(((MatrixOTPToken) ctx.getData("_OTPToken")).getIndex());
        assertEquals(Boolean.TRUE, ctx.getData("_DigitalSignEnabled"));
        assertEquals(6, ((OTPToken) ctx.getData("_PayCodeToken")).getUniqueId().length());
        assertEquals("10", ((Map) ctx.getData("_dataMap")).get("Amount"));
    }

    @Test
    public void theSubmitPassesOnlyWithEachCheck() {
        assertNull(submit(null, SIGNED, null));
        assertEquals("E201", submit("000", SIGNED, null));
        assertEquals("validation.invalid_signature", submit(null, SIGNED.replace("10", "11"), null));
        assertEquals("uibs.invalid_paycode", submit(null, SIGNED, "x"));
    }
}
