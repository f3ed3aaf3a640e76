/*
 * Tests two validators that check the "Code" field of a host reply map and throw a
 * ValidationException when the code fails their rule. The pattern validator accepts codes that
 * match its pattern. The expression validator rejects when its condition holds, and it throws a
 * RemoteRejectException whose last argument is the remote journal number. Each case checks three
 * things: the message key built as "host." plus the code, the arguments built from the named
 * message fields, and the default message, which depends on enableDefaultMessage.
 */
package com.melvitix.ibs.action;

import static com.melvitix.IbsTest.data;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.pe.validation.RemoteRejectException;
import com.melvitix.pe.validation.ValidationException;

import org.junit.Test;

public class ReturnCodeValidatorTest {
    /**
     * Reply that both validators reject: code E1 fails both rules, two message fields carry text,
     * and the journal number is 77.
     */
    private static final Object REJECTED = data("Code", "E1", "Msg", "no money", "Msg2", "today", "Jnl", "77");

    /**
     * Runs check and returns the exception it throws. If check passes, fail() throws an
     * AssertionError, so the trailing return null is never reached.
     */
    private ValidationException reject(ReturnCodeValidator validator, Object reply) {
        try {
            validator.check(reply);
        } catch (ValidationException e) {
            return e;
        }
        fail();
        return null;
    }

    /**
     * A null messageKeyName leaves the validator's own setting in place, so the test can also
     * cover the case where no message field is named.
     */
    private PatternReturnCodeValidator pattern(String messageKeyName, boolean enableDefaultMessage) {
        PatternReturnCodeValidator validator = new PatternReturnCodeValidator();
        validator.setPattern("0+");
        validator.setKeyName("Code");
        if (messageKeyName != null) {
            validator.setMessageKeyName(messageKeyName);
        }
        validator.setEnableDefaultMessage(enableDefaultMessage);
        return validator;
    }

    @Test
    public void patternAcceptsAMatchingCodeAndRejectsWithTheHostMessage() throws Exception {
        // "0000" matches "0+", so check returns normally. A null reply is rejected with the
        // input_object_is_null key rather than a host key.
        pattern(null, false).check(data("Code", "0000"));
        assertEquals("ibserror.input_object_is_null", reject(pattern(null, false), null).getMessageKey());
        ValidationException e = reject(pattern("Msg", true), REJECTED);
        assertEquals("host.E1", e.getMessageKey());
        assertArrayEquals(new Object[]{"no money"}, e.getArgs());
        assertEquals("no money", e.getDefaultMessage());
        // When the named field is absent ("None") or no field is named, the default message falls
        // back to the message key itself.
        assertEquals("host.E1", reject(pattern("None", true), REJECTED).getDefaultMessage());
        assertEquals("host.E1", reject(pattern(null, true), REJECTED).getDefaultMessage());
        e = reject(pattern("Msg", false), REJECTED);
        assertArrayEquals(new Object[]{"no money"}, e.getArgs());
        // With the default message disabled, the host text still reaches the arguments, but the
        // default message stays null.
        assertEquals(null, e.getDefaultMessage());
        // With no message field named, the pattern validator passes no arguments at all.
        assertEquals(null, reject(pattern(null, false), REJECTED).getArgs());
    }

    private RegExReturnCodeValidator regEx(String messageKeyName, boolean enableDefaultMessage) {
        RegExReturnCodeValidator validator = new RegExReturnCodeValidator();
        // The condition is an expression over the reply fields, so a reply with code "000000"
        // passes and any other code is rejected.
        validator.setCondition("Code != \"000000\"");
        validator.setKeyName("Code");
        validator.setRemoteJnlNoKeyName("Jnl");
        if (messageKeyName != null) {
            validator.setMessageKeyName(messageKeyName);
        }
        validator.setEnableDefaultMessage(enableDefaultMessage);
        return validator;
    }

    @Test
    public void regExRejectsWhenItsConditionHolds() throws Exception {
        regEx(null, true).check(data("Code", "000000"));
        // Comma-separated field names are joined with a space after each found value, and the
        // missing "None" is skipped: "no money " + "today " gives "no money today ".
        ValidationException e = reject(regEx("Msg,None,Msg2", true), REJECTED);
        assertEquals(RemoteRejectException.class, e.getClass());
        assertEquals("host.E1", e.getMessageKey());
        assertArrayEquals(new Object[]{"no money today ", "77"}, e.getArgs());
        assertEquals("no money today ", e.getDefaultMessage());
        assertEquals("host.E1", reject(regEx("None", true), REJECTED).getDefaultMessage());
        assertEquals("host.E1", reject(regEx(null, true), REJECTED).getDefaultMessage());
        e = reject(regEx("Msg", false), REJECTED);
        assertArrayEquals(new Object[]{"no money ", "77"}, e.getArgs());
        assertEquals(null, e.getDefaultMessage());
        // Without a message field, the text slot is null, but the journal number is still passed.
        assertArrayEquals(new Object[]{null, "77"}, reject(regEx(null, false), REJECTED).getArgs());
        RegExReturnCodeValidator invalid = regEx(null, true);
        // A malformed expression surfaces at check time as a PeRuntimeException whose key begins
        // with "invalid expr:" followed by the expression.
        invalid.setCondition("Code ==");
        try {
            invalid.check(REJECTED);
            fail();
        } catch (PeRuntimeException ex) {
            assertEquals(true, ex.getMessageKey().startsWith("invalid expr:Code =="));
        }
    }
}
