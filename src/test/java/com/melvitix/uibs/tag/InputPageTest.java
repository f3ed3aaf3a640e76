/*
 * Builds a TransferInput context through IbsTest.run, wraps it in Pages and calls tag resolvers by
 * name through message, check, list and variables. It then reads what they return or what they put
 * into page attributes. Users come from Users.load or Users.user, and tests without a user rely on
 * the BankId in the data alone. One test drives ChannelServlet with a mock request whose
 * dispatcher runs a tag during the forward. Another clears a cached rule bean shared through the
 * application context and restores it in a finally block.
 */
package com.melvitix.uibs.tag;

import static com.melvitix.IbsTest.data;
import static com.melvitix.IbsTest.run;
import static com.melvitix.uibs.Users.load;
import static com.melvitix.uibs.Users.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.ibs.Account;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.channel.http.servlet.ChannelServlet;
import com.melvitix.pe.channel.http.tag.Pages;
import com.melvitix.pe.core.Constants;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeRuntimeException;
import com.melvitix.uibs.Certs;
import com.melvitix.uibs.rule.BankSysRule;
import com.melvitix.uibs.rule.CachedBankRuleAttribute;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

/**
 * The input page of a transfer: the tags of its hint, fields, payer accounts and security input,
 * and the resolvers' branches; a tag's failure while the page renders.
 */
public class InputPageTest {

    /**
     * The locale is set after the run, so only the tags see it, not the transaction itself.
     */
    private static Pages page(IbsUser user, Map data, Locale locale) {
        ContextImpl context = run("TransferInput", user, data);
        context.setLocale(locale);
        return new Pages(context);
    }

    /**
     * Most tests compare against the US texts.
     */
    private static Pages page(IbsUser user, Map data) {
        return page(user, data, Locale.US);
    }

    /**
     * Passes only when render throws PeRuntimeException with this message key. Any other exception
     * propagates and fails the test, and a normal return reaches fail().
     */
    private static void fails(String key, Runnable render) {
        try {
            render.run();
            fail();
        } catch (PeRuntimeException e) {
            assertEquals(key, e.getMessageKey());
        }
    }

    @Test
    public void theHintTheFieldsThePayerAccountsTheSecurityInputAndTheSigningControlOfATransfer() throws Exception {
        // The loaded user brings his bank's rules, so the texts are expected to begin with that
        // bank's name.
        Pages page = page(load("zhangsan"), data());
        assertEquals("First Bank: new transfer", page.message("customMsgResolver", "title", "transfer"));
        assertTrue(page.message("hintResolver", null, null).startsWith("First Bank: a transfer from a savings account"));
        // Under the same last argument "N", Remark and Urgent pass the field filter while Fax does
        // not.
        assertTrue(page.check("checkFieldFilter", null, ":Remark", "N"));
        assertFalse(page.check("checkFieldFilter", null, ":Fax", "N"));
        assertTrue(page.check("checkFieldFilter", null, ".Urgent", "N"));
        // variables puts the resolver's values into page attributes, where they are read back with
        // attribute.
        page.variables("commonVarResolver");
        assertEquals(Boolean.FALSE, page.attribute("FieldFilter_SmsNotice"));
        // Only one account is offered as payer, and its id is also expected as the first entry of
        // the optionParams attribute.
        List payers = page.list("acAccessControlListResolver", "PayerAcNo", null, null);
        assertEquals("6200010001", ((Account) payers.get(0)).getId());
        assertEquals(1, payers.size());
        assertEquals("6200010001", ((String[]) page.attribute("optionParams"))[0]);
        assertTrue(page.check("checkAcType", "01", "SAV", null));
        assertEquals("[CNY, USD, EUR]", page.list("ruleListResolver", null, "TransferInput.Currencies", null).toString());
        // "PPP" is the span id and TrsPassword the field name, as the plain-field case below
        // shows. The written control carries maxLength 8, although the argument lists 12.
        String security = page.message("securityInputResolver", null, "PPP,powerpass,TrsPassword,6,12");
        assertTrue(security, security.indexOf("PEWritePassObject(  \"/ocx/powerpass.cab#version=1,0,0,1\", \t\"95F09AB8-") > 0);
        assertTrue(security, security.indexOf("{\"width\":155,\"minLength\":6,\"maxLength\":8,\"maskChar\":\"*\"") > 0);
        assertTrue(security, security.endsWith("\"accepts\":\"[0-9]*\"})); "));
        // The signing control names a certificate by CN; for this loaded user it is expected to be
        // "invalid".
        String sign = page.message("digitalSignResolver", null, null);
        assertTrue(sign, sign.indexOf("classid=\"clsid:1D1217BE-EBDC-4BD4-941C-6E1AB211D75A\"") > 0);
        assertTrue(sign, sign.indexOf("codebase=\"/ocx/sign.cab#version=1,0,0,1\"") > 0);
        assertTrue(sign, sign.indexOf("iesign.CN=\"invalid\";") > 0);
    }

    @Test
    public void withoutAUserTheSigningControlTakesTheRequestsCertificate() throws Exception {
        // With no user, the context is built directly with a client certificate, and the CN is
        // expected to come from it.
        ContextImpl context = new ContextImpl("TransferInput", null, Certs.client("qianyi"));
        context.setData("BankId", "001");
        String sign = new Pages(context).message("digitalSignResolver", null, null);
        assertTrue(sign, sign.indexOf("iesign.CN=\"ffdae73e57f79dcf\";") > 0);
    }

    @Test
    public void theHintOfTheBankOfBankIdWithoutAUser() throws Exception {
        // Bank 002 has a hint for TransferInput, while Menu has none and gives "" rather than
        // failing.
        assertEquals("Enter the payer account, the payee account and the amount.",
                page(null, data("BankId", "002")).message("hintResolver", null, null));
        assertEquals("", new Pages(run("Menu", load("zhangsan"), data())).message("hintResolver", null, null));
        // Without a user or BankId, a rule lookup throws, and the unknown BankId 009 throws
        // uibs.invalid_bankid. The prelogin view chain in ViewCommandsTest instead tolerates 009.
        fails("uibs.both_user_and_bankid_is_null", new Runnable() {
            public void run() {
                page(null, data()).list("ruleListResolver", null, "TransferInput.Currencies", null);
            }
        });
        fails("uibs.invalid_bankid", new Runnable() {
            public void run() {
                page(null, data("BankId", "009")).check("simpleCheck", "FieldFilter.Transfer.Remark", "Y", null);
            }
        });
    }

    @Test
    public void aTagsFailureWhileThePageRendersGivesTheRejectPage() throws Exception {
        ChannelServlet servlet = new ChannelServlet();
        servlet.init(new MockServletConfig(IbsTest.servletContext()));
        // getRequestDispatcher is overridden so the forward runs the page's first tag in the
        // servlet's own call, as the JSP would. A tag's RuntimeException is wrapped in
        // ServletException for the servlet to handle.
        MockHttpServletRequest request = new MockHttpServletRequest(IbsTest.servletContext(), "GET", "/TransferInput.do") {
            public RequestDispatcher getRequestDispatcher(final String path) {
                return new RequestDispatcher() {
                    // The page's first tag, whose exception the page engine wraps.
                    public void forward(ServletRequest request, ServletResponse response) throws ServletException {
                        try {
                            if (path.endsWith("transferInput.jsp")) {
                                // The servlet puts the context under Constants.REQUEST_CONTEXT
                                // before forwarding. With no user and no BankId, pageNoVarResolver
                                // throws here.
                                new Pages((Context) request.getAttribute(Constants.REQUEST_CONTEXT)).variables("pageNoVarResolver");
                            }
                        } catch (RuntimeException e) {
                            throw new ServletException(e);
                        }
                        ((MockHttpServletResponse) response).setForwardedUrl(path);
                    }

                    public void include(ServletRequest request, ServletResponse response) {
                    }
                };
            }
        };
        request.setServletPath("/TransferInput.do");
        MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        // The failing forward never records its path, so the recorded URL is that of the later
        // forward. The tag's message key is expected in _RejCode.
        assertEquals("/WEB-INF/jsp/data.jsp", response.getForwardedUrl());
        assertEquals("uibs.both_user_and_bankid_is_null", request.getAttribute("_RejCode"));
    }

    @Test
    public void aHintFileThatCannotBeReadShowsNothingAndIsNotReadAgain() throws Exception {
        // The rule comes from the shared cachedBankRuleAttribute bean, so a change to it would
        // reach other tests; the finally block puts the old bean back.
        BankSysRule rule = ((CachedBankRuleAttribute) IbsTest.context().getBean("cachedBankRuleAttribute"))
                .getResource("1", "Hint", "TransferInput");
        Object cached = rule.getCachedRuleBean();
        try {
            // With the cached bean cleared, the Chinese hint has to be read anew. It is expected
            // to show "" and leave "" cached, so the hint is not read again.
            rule.setCachedRuleBean(null);
            assertEquals("", page(load("zhangsan"), data(), Locale.CHINA).message("hintResolver", null, null));
            assertEquals("", rule.getCachedRuleBean());
        } finally {
            rule.setCachedRuleBean(cached);
        }
    }

    @Test
    public void aConvertedMessageKeyIsLookedUpAndShownAsItIsWithoutText() throws Exception {
        Pages page = page(load("zhangsan"), data());
        // A converted key with no text comes back as the key itself, built as prefix.group.name.
        // For args "subtitle" and "transfer" with bank 001 that gives "001.transfer.subtitle", and
        // with no user or bank the prefix is "common".
        assertEquals("001.transfer.subtitle", page.message("customMsgResolver", "subtitle", "transfer"));
        assertEquals("common.common.title", page(null, data()).message("customMsgResolver", "title", "common"));
        assertEquals("Second Bank: new transfer", page(null, data("BankId", "002")).message("customMsgResolver", "transfer.title", null));
    }

    @Test
    public void aPlainPasswordFieldWhereTheBankHasNoSecurityInput() throws Exception {
        // For user 2, a plain password input of size 20 and maxlength 12 is written into the span
        // instead of a control.
        assertEquals(" PEWriteSpan(\"PPP\",  \"<input type='password' name='TrsPassword' size='20' maxlength='12' value='' > \"); ",
                page(user(new Integer(2), null, null), data()).message("securityInputResolver", null, "PPP"));
    }

    @Test
    public void thePageNumberWhereTheBankShowsIt() {
        // Bank 002 numbers TransferInput 3001 and enables the number; for Menu, PageNo stays null
        // and the flag false.
        Pages page = page(null, data("BankId", "002"));
        page.variables("pageNoVarResolver");
        assertEquals("3001 true", page.attribute("PageNo") + " " + page.attribute("PageNoEnabled"));
        page = new Pages(run("Menu", null, data("BankId", "002")));
        page.variables("pageNoVarResolver");
        assertEquals("null false", page.attribute("PageNo") + " " + page.attribute("PageNoEnabled"));
    }

    @Test
    public void rulesThatAreNotSetTakeTheTagsDefaults() {
        Pages page = page(load("zhangsan"), data());
        // Without a default argument, an unset rule throws Sys_Rule_Not_Set. With one, the tag
        // falls back on it, as the "A,B" list shows.
        fails("Sys_Rule_Not_Set", new Runnable() {
            public void run() {
                page(load("zhangsan"), data()).check("checkFieldFilter", null, ":Fax", null);
            }
        });
        assertTrue(page.check("checkRuleSet", "USD", ".ForeignCurrencies", "CNY"));
        assertFalse(page.check("checkRuleSet", "CNY", ".ForeignCurrencies", "CNY"));
        assertTrue(page.check("checkRuleSet", "CNY", ".Domestic", "CNY,HKD"));
        assertEquals(Arrays.asList(new String[]{"A", "B"}), page.list("ruleListResolver", null, "TransferInput.None", "A,B"));
        fails("Sys_Rule_Not_Set", new Runnable() {
            public void run() {
                page(load("zhangsan"), data()).list("ruleListResolver", null, "TransferInput.None", null);
            }
        });
        assertTrue(page.check("simpleCheck", "TrsDef.Transfer.Channel", "Web", "Web"));
    }

    @Test
    public void withoutAUserASimpleCheckReadsTheRulesOfItsInfoName() {
        // Without a user, the bank of BankId decides and the info name gives the rule. A name
        // starting with "." is refused as Invalid_Parameter.
        assertTrue(page(null, data("BankId", "001")).check("simpleCheck", "TrsDef.Transfer.ExecuteMode", "Later", "Now"));
        assertTrue(page(null, data("BankId", "002")).check("simpleCheck", "FieldFilter.Transfer.SmsNotice", "Y", null));
        fails("Invalid_Parameter", new Runnable() {
            public void run() {
                page(null, data("BankId", "002")).check("simpleCheck", ".SmsNotice", "Y", null);
            }
        });
    }

    @Test
    public void accountTypesAndAccountsOfOtherFields() {
        Pages page = page(load("zhangsan"), data());
        // A null account type checks false rather than failing. Type code 99 fails, and a field
        // with no access rule fails with cannot_find_rule.
        assertFalse(page.check("checkAcType", null, "SAV", null));
        fails("uibs.invalid_bank_ac_type", new Runnable() {
            public void run() {
                page(load("zhangsan"), data()).check("checkAcType", "99", "SAV", null);
            }
        });
        fails("cannot_find_rule", new Runnable() {
            public void run() {
                page(load("zhangsan"), data()).list("acAccessControlListResolver", "OtherAcNo", null, null);
            }
        });
        // MyAccounts lists four accounts for AcNo and sets no optionParams.
        page = new Pages(run("MyAccounts", load("zhangsan"), data()));
        assertEquals(4, page.list("acAccessControlListResolver", "AcNo", null, null).size());
        assertEquals(null, page.attribute("optionParams"));
    }
}
