/*
 * Tests signed transfers. Each case runs SecureTransfer with a client certificate, a user and data
 * built by transfer, then reads _Exception and _RejCode from the context. The last case drives
 * NetsafeDigitalSignatureValidator directly, with the netsign.down system property set. A refusal
 * is always told apart by its message key, validation.invalid_signature.
 */
package com.melvitix.uibs.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.validation.ValidationException;
import com.melvitix.uibs.Certs;
import com.melvitix.uibs.Users;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Signed transfers: the signature of "PayAcNo=...&RcvAcNo=...&Amount=..." by the user's key,
 * checked against the certificate the user logged in with, else the request's.
 */
public class SignatureTest {

    /**
     * Amount goes into the data but signedAmount into the signed text, so transfer(p, "900", "10",
     * s) sends 900 under a signature of Amount=10, which must be refused; the receiver is always
     * H001.
     */
    private static Map transfer(String payer, String amount, String signedAmount, String signer) {
        Map data = IbsTest.data("PayAcNo", payer, "RcvAcNo", "H001", "Amount", amount);
        data.put("_Signature", Certs.sign(signer, "PayAcNo=" + payer + "&RcvAcNo=H001&Amount=" + signedAmount));
        return data;
    }

    @Test
    public void aSignedTransferPassesTheSoftwareCheckOfItsBank() {
        // wangshi's bank 002 checks by fjcaSignValidator and asks for no one-time password.
        ContextImpl ctx = IbsTest.run("SecureTransfer", Certs.client("wangshi"), Users.load("wangshi"), new HashMap(),
                transfer("6200040001", "10", "10", "wangshi"));
        assertNull(ctx.getData("_Exception"));
        assertEquals("000000", ctx.getData("_RejCode"));
        // Same user, certificate and signer as above; only the sent amount no longer matches the
        // signed one.
        ctx = IbsTest.run("SecureTransfer", Certs.client("wangshi"), Users.load("wangshi"), new HashMap(),
                transfer("6200040001", "900", "10", "wangshi"));
        assertEquals("validation.invalid_signature", ((PeException) ctx.getData("_Exception")).getMessageKey());
    }

    @Test
    public void theSignatureIsCheckedAgainstTheCertificateTheUserLoggedInWith() {
        // The request carries qianyi's certificate and qianyi signs, but the user holds wangshi's
        // certificate, so the refusal shows which certificate the check takes.
        IbsUser wangshi = Users.load("wangshi");
        wangshi.setClientCertificate(Certs.certificate("wangshi"));
        ContextImpl ctx = IbsTest.run("SecureTransfer", Certs.client("qianyi"), wangshi, new HashMap(),
                transfer("6200040001", "10", "10", "qianyi"));
        assertEquals("validation.invalid_signature", ((PeException) ctx.getData("_Exception")).getMessageKey());
    }

    /**
     * Builds a bare context from qianyi's certificate without IbsTest.run and calls the validator
     * itself, so a refusal arrives as a thrown exception rather than in _Exception.
     */
    private static void verify(NetsafeDigitalSignatureValidator validator, String amount) throws PeException {
        ContextImpl ctx = new ContextImpl("SecureTransfer", null, Certs.client("qianyi"));
        ctx.setDataMap(transfer("6200010002", amount, "10", "qianyi"));
        validator.verify(ctx);
    }

    @Test
    public void theAgentsFailureTurnsToTheSoftwareCheck() throws Exception {
        NetsafeDigitalSignatureValidator validator = new NetsafeDigitalSignatureValidator();
        validator.setFields(Arrays.asList(new String[]{"PayAcNo", "RcvAcNo", "Amount"}));
        // A system property is visible to the whole JVM, so it is cleared in the finally and
        // cannot leak into later tests.
        System.setProperty("netsign.down", "true");
        try {
            verify(validator, "10");
            try {
                verify(validator, "900");
                // fail throws an AssertionError, which the ValidationException catch does not
                // take, so a 900 that passes fails the test.
                fail();
            } catch (ValidationException e) {
                assertEquals("validation.invalid_signature", e.getMessageKey());
            }
        } finally {
            System.clearProperty("netsign.down");
        }
    }
}
