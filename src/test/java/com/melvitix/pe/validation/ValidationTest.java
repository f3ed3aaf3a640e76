/*
 * Drives transactions through IbsTest.run with users loaded from the test database, and reads any
 * refusal from _Exception as the message key followed by its argument list. It also calls
 * Validation.validate and single validators from the Spring context directly on hand-built
 * ContextImpl objects. Together these check account lookup and conversion, rules that differ by
 * the user's bank, breakable validators that stop the validators after them, and a length rule
 * that the same Chinese text fails under Locale.CHINA.
 */
package com.melvitix.pe.validation;

import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.ibs.Account;
import com.melvitix.ibs.AccountImpl;
import com.melvitix.ibs.IbsUser;
import com.melvitix.ibs.validator.AccountValidator;
import com.melvitix.ibs.validator.ExAccountValidator;
import com.melvitix.pe.common.util.regex.PatternPool;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.pe.core.TransactionConfig;
import com.melvitix.pe.core.User;
import com.melvitix.uibs.Users;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;

/**
 * The validation step on the transactions' fields, and the validators' rules.
 */
public class ValidationTest {

    private static Context pay(User user, String... data) {
        return run("PayTransfer", user, IbsTest.data(data));
    }

    private static Object refusal(Context ctx) {
        PeException e = (PeException) ctx.getData("_Exception");
        // Formats a refusal as key plus args, for example validation.length[Remark, 0, 20]. Null
        // means no exception was recorded.
        return e == null ? null : e.getMessageKey() + Arrays.asList(e.getArgs());
    }

    @Test
    public void aTransferFormsPayerAccountIsCheckedAndConverted() throws Exception {
        User user = Users.load("zhaoliu");
        Context ctx = pay(user, "PayAcNo", "H007", "RcvAcNo", "6200040001", "Amount", "1");
        // H007 is refused by the payer account check, which gives the field name as its argument.
        assertEquals("validation.account_not_allowed[PayAcNo]", refusal(ctx));
        ctx = pay(user, "PayAcNo", "6200010001", "RcvAcNo", "9558800001", "Amount", "10.50", "Remark", "rent");
        assertEquals("0", ctx.getData("_JnlStatus"));
        ContextImpl form = new ContextImpl("PayTransfer", null, null);
        form.setUser(user);
        form.setDataMap(IbsTest.data("PayAcNo", "6200010001", "RcvAcNo", "9558800001", "Amount", "1"));
        // Running PayTransfer's validators directly shows the conversion: the matched Account is
        // stored under AcBean, and the same object under PayAc.
        Validation.validate(form, ((TransactionConfig) IbsTest.context().getBean("PayTransfer")).getValidators());
        assertEquals("6200010001", ((Account) form.getData("AcBean")).getId());
        assertSame(form.getData("AcBean"), form.getData("PayAc"));
        AbstractValidator rule = (AbstractValidator) IbsTest.context().getBean("ruleAccountValidator");
        // The ruleAcCheck param is an expression on the account, and when it holds, the field
        // value comes back unchanged.
        assertEquals("6200010001", rule.validate("PayAcNo", "6200010001", IbsTest.data("ruleAcCheck", "id == \"6200010001\""), "bad", form));
        // 6200010002 belongs to zhaoliu, since MyAccountDetail accepts it, yet the transfer
        // refuses it as payer, so PayTransfer's rule narrows which accounts may pay.
        assertEquals("validation.account_not_allowed[PayAcNo]", refusal(pay(user, "PayAcNo", "6200010002", "RcvAcNo", "9558800001", "Amount", "1")));
        assertEquals("validation.account_not_allowed[PayAcNo]", refusal(pay(user, "PayAcNo", "6200010003", "RcvAcNo", "9558800001", "Amount", "1")));
    }

    @Test
    public void theRulesOfTheUsersBank() {
        User bank1 = Users.load("zhaoliu");
        User bank2 = Users.load("zhengjiu");
        // Each call leaves out or breaks one field, and the refusal names that rule and field.
        assertEquals("validation.required[Amount]", refusal(pay(bank1, "PayAcNo", "6200010001", "RcvAcNo", "9558800001")));
        assertEquals("validation.pattern[RcvAcNo]", refusal(pay(bank1, "PayAcNo", "6200010001", "RcvAcNo", "12AB", "Amount", "1")));
        // The receiver account that the first bank accepts fails the pattern for zhengjiu, so the
        // pattern depends on the user's bank.
        assertEquals("validation.pattern[RcvAcNo]", refusal(pay(bank2, "PayAcNo", "6200040001", "RcvAcNo", "9558800001", "Amount", "1")));
        // Amount allows at most two decimals: 10.50 passes, 1.234 does not.
        assertEquals("validation.pattern[Amount]", refusal(pay(bank1, "PayAcNo", "6200010001", "RcvAcNo", "9558800001", "Amount", "1.234")));
        String remark = "a remark that is far too long";
        assertEquals("validation.length[Remark, 0, 20]",
                refusal(pay(bank1, "PayAcNo", "6200010001", "RcvAcNo", "9558800001", "Amount", "1", "Remark", remark)));
        // The remark that the first bank refuses as over 20 passes for zhengjiu.
        assertNull(refusal(pay(bank2, "PayAcNo", "6200040001", "RcvAcNo", "6200010001", "Amount", "1", "Remark", remark)));
    }

    @Test
    public void exAccountValidatorSkipsAMismatchAndGoesOn() throws Exception {
        User user = Users.load("zhaoliu");
        // 6200010002 is found among zhaoliu's accounts with AcType CHK, while 6200010004 is
        // refused.
        assertEquals("CHK", run("MyAccountDetail", user, IbsTest.data("AcNo", "6200010002")).getData("AcType"));
        assertEquals("validation.account_not_allowed[AcNo]", refusal(run("MyAccountDetail", user, IbsTest.data("AcNo", "6200010004"))));
        IbsUser twice = new IbsUser();
        AccountImpl fixed = new AccountImpl("7", "CNY", "0", "0", "FIX", "Q");
        AccountImpl saving = new AccountImpl("7", "USD", "1", "0", "SAV", "Q");
        // Two accounts share the id 7 but differ in type, with FIX first in the list.
        twice.setAccounts(Arrays.asList(new Object[]{fixed, saving}));
        ContextImpl ctx = new ContextImpl(null);
        ctx.setUser(twice);
        Map params = IbsTest.data("acType", "SAV", "acConvert", "1");
        // ExAccountValidator passes over the FIX account, which does not match acType SAV, and
        // with acConvert 1 returns the matching account object itself.
        assertSame(saving, new ExAccountValidator().validate("AcNo", "7", params, "bad", ctx));
        AccountValidator first = new AccountValidator();
        first.setPropertyName("accounts");
        try {
            // AccountValidator does not go past a type mismatch, so the same input is refused with
            // the message key it was given.
            first.validate("AcNo", "7", params, "bad", ctx);
            fail();
        } catch (ValidationException e) {
            assertEquals("bad", e.getMessageKey());
        }
    }

    @Test
    public void dottedNamesBreakablesPatternsAndBytes() throws Exception {
        ContextImpl ctx = new ContextImpl("PayTransfer", null, null);
        ctx.setUser(Users.load("zhaoliu"));
        ctx.setLocale(Locale.CHINA);
        AbstractValidator length = (AbstractValidator) IbsTest.context().getBean("ruleLength");
        String chinese = "\u8f6c\u8d26\u8f6c\u8d26\u8f6c\u8d26\u8f6c\u8d26\u8f6c\u8d26\u8f6c";
        try {
            // Under Locale.CHINA the 11 Chinese characters exceed the rule's limit, and the error
            // keeps the dotted field name as its first argument.
            length.validate("form.Remark", chinese, null, "validation.length", ctx);
            fail();
        } catch (ValidationException e) {
            assertEquals("form.Remark", e.getArgs()[0]);
        }
        ctx.setLocale(Locale.US);
        // Ten ASCII characters stay within the default range of 0 to 20.
        assertEquals("0123456789", length.validate("form.Remark", "0123456789", null, "validation.length", ctx));
        // A ruleLength param of 2, 4 overrides the range, so 3 characters pass.
        assertEquals("abc", length.validate("Nick", "abc", IbsTest.data("ruleLength", "2, 4"), "validation.length", ctx));
        AbstractBreakableValidator required = (AbstractBreakableValidator) IbsTest.context().getBean("ruleRequired");
        // The required rule returns true for an empty value, which breaks off the validators after
        // it, and false for a present value.
        assertEquals(true, required.validate("Remark", "", null, "validation.required", ctx));
        assertEquals(false, required.validate("Remark", "x", null, "validation.required", ctx));
        // PatternPool caches compiled patterns, so the same regex yields the same instance.
        assertSame(PatternPool.getPattern("\\d+"), PatternPool.getPattern("\\d+"));
        FieldValidator skip = new FieldValidator();
        skip.setField("Remark");
        skip.setValidator(required);
        FieldValidator refuse = new FieldValidator();
        refuse.setField("Remark");
        refuse.setValidator(length);
        ctx.setData("Remark", "");
        // The empty Remark makes the required rule break the chain, so the length rule is never
        // reached and nothing is thrown.
        Validation.validate(ctx, Arrays.asList(new Object[]{skip, refuse}));
        ctx.setData("Remark", chinese + chinese);
        try {
            Validation.validate(ctx, Arrays.asList(new Object[]{skip, refuse}));
            fail();
        } catch (ValidationException e) {
            // Through Validation.validate, the failure of a FieldValidator with no message key set
            // carries validation.invalid_field.
            assertEquals("validation.invalid_field", e.getMessageKey());
        }
    }
}
