/*
 * Encrypts test passwords with the public key of the "pin" certificate and runs TrsPasswordCheck
 * with them. It then reads the decrypted password, the degree prefix or the refusal key from the
 * context. The last test calls the pinConvertor bean directly in a WAP context and decrypts its
 * output with the PinPrivateKey rule to prove the round trip.
 */
package com.melvitix.uibs.validator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.pe.common.util.Base64;
import com.melvitix.pe.common.util.Hex2Byte;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.uibs.Certs;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;

import org.junit.Test;

/**
 * The security input's passwords: RSA cipher text of "[degree]<ms>:<password>" in hex.
 */
public class CSIIPinConvertorTest {
    /**
     * Milliseconds in a minute, for stepping the timestamp either side of now.
     */
    private static final long MINUTE = 60000L;

    /** As the security input sends it: under the PIN key's public half, in hex. */
    private static String encrypt(String text) throws Exception {
        // PKCS#1 v1.5 padding under the certificate's public key; the result goes out in hex.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, Certs.certificate("pin").getPublicKey());
        return Hex2Byte.byte2Hex(cipher.doFinal(text.getBytes("UTF-8")));
    }

    private static ContextImpl check(String bankId, String password) {
        return IbsTest.run("TrsPasswordCheck", "BankId", bankId, "TrsPassword", password);
    }

    /**
     * The check stores its failure in _Exception instead of throwing; this reads that exception's
     * key.
     */
    private static String refusal(String password) {
        return ((PeException) check("001", password).getData("_Exception")).getMessageKey();
    }

    @Test
    public void thePasswordIsDecrypted() throws Exception {
        ContextImpl ctx = check("001", encrypt(System.currentTimeMillis() + ":123456"));
        assertEquals("123456", ctx.getData("TrsPassword"));
        assertNull(ctx.getData("TrsPassword_ComplexDegree"));
        // A leading "X" before the digits becomes TrsPassword_ComplexDegree. The password is
        // everything after the first colon, so "a:b" keeps its colon.
        ctx = check("001", encrypt("X" + System.currentTimeMillis() + ":a:b"));
        assertEquals("a:b", ctx.getData("TrsPassword"));
        assertEquals("X", ctx.getData("TrsPassword_ComplexDegree"));
    }

    @Test
    public void onlyAFreshTimestampAndARightCipherPass() throws Exception {
        long now = System.currentTimeMillis();
        // Four minutes either way passes and six fails, so the allowed skew lies between four and
        // six minutes on each side of now.
        assertEquals("1", check("001", encrypt((now - 4 * MINUTE) + ":1")).getData("TrsPassword"));
        assertEquals("1", check("001", encrypt((now + 4 * MINUTE) + ":1")).getData("TrsPassword"));
        assertEquals("uibs.security_input_timeout", refusal(encrypt((now - 6 * MINUTE) + ":1")));
        assertEquals("uibs.security_input_timeout", refusal(encrypt((now + 6 * MINUTE) + ":1")));
        // Plain "123456" is not cipher text, and a changed first byte spoils the padding, so both
        // fail decryption. A text without a timestamp before a colon decrypts but is refused for
        // its format.
        assertEquals("uibs.security_input_decrpt_fail", refusal("123456"));
        assertEquals("uibs.security_input_decrpt_fail", refusal("00" + encrypt(now + ":1").substring(2)));
        assertEquals("uibs.security_input_invalid_format", refusal(encrypt("123456")));
        assertEquals("uibs.security_input_invalid_format", refusal(encrypt(":123456")));
    }

    @Test
    public void channelRulesChooseThePlainOrTheSoftAlgorithm() throws Exception {
        // Bank 002 has the security input off: the value stays as it came.
        assertEquals("123456", check("002", "123456").getData("TrsPassword"));
        // WAP sends plain text: it is encrypted by the field's soft algorithm (the key's public
        // half), a field without one stays as it came.
        PinConvertor convertor = (PinConvertor) IbsTest.context().getBean("pinConvertor");
        // A WAP client with no user, whose value arrives as plain text.
        ContextImpl ctx = new ContextImpl("TrsPasswordCheck", null, new ClientInfoImpl("WAP", "127.0.0.1", "test"));
        ctx.setData("BankId", "001");
        String encrypted = convertor.convert("form.TrsPassword", "123456", null, ctx);
        // The rule script holds the modulus and private exponent in hex, separated by a comma.
        String[] key = ((CachedBankRuleAttribute) IbsTest.context().getBean("cachedBankRuleAttribute"))
                .getSysResource("Crypto", "PinPrivateKey").getRuleScript().split(",");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(
                new RSAPrivateKeySpec(new BigInteger(key[0], 16), new BigInteger(key[1], 16))));
        // The soft algorithm's output is Base64, not the hex of the security input.
        assertEquals("123456", new String(cipher.doFinal(Base64.base64ToByteArray(encrypted)), "UTF-8"));
        assertEquals("123456", convertor.convert("Password", "123456", null, ctx));
    }
}
