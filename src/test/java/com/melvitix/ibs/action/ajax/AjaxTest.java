/*
 * Runs the ajax transactions and compares the fragment each one leaves under "Content", decoded as
 * UTF-8, with the expected HTML or text. The cases cover selects, inputs, text areas and
 * checkboxes built from request data or SQL; messages from data, SQL and expressions; tables; a
 * host reply; tokens as text and as a PNG picture; a timestamp; and the fallback text when
 * rendering fails. The checkbox and captcha actions are built by hand, wired by initializeBean,
 * and then run through the "queryTemplate" bean with the action passed in.
 */
package com.melvitix.ibs.action.ajax;

import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvitix.IbsTest;
import com.melvitix.ibs.util.ImageTokenGenAction;
import com.melvitix.pe.accesscontrol.token.Token;
import com.melvitix.pe.accesscontrol.token.TokenManager;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.template.Template;
import com.melvitix.pe.transform.FieldTransformer;
import com.melvitix.pe.transform.TransformException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The fragments the ajax actions answer as Content.
 */
public class AjaxTest {

    /**
     * Assumes every action stores Content as a byte array; any other type fails here with a
     * ClassCastException.
     */
    static String content(Context ctx) throws Exception {
        return new String((byte[]) ctx.getData("Content"), "UTF-8");
    }

    @Test
    public void selectListsFromDataAndSql() throws Exception {
        Map data = IbsTest.data("CurId", "USD");
        data.put("List", new String[]{"CNY", "USD"});
        // The select starts with an empty "choose" option, each option line ends with \r\n, and
        // only the entry equal to CurId (USD) is marked selected.
        assertEquals("<select name='CurId' ><option value=\"\" >-- choose --\r\n<option value=\"CNY\" >CNY\r\n"
                + "<option value=\"USD\" selected>USD\r\n</select>", content(run("AjaxCurrencySelect", null, data)));
        // The account select is filled from the database rows of customer C0002 and shows number,
        // type and currency; its onChange handler comes from the transaction's configuration.
        String select = content(run("AjaxAccountSelect", "CifNo", "C0002"));
        assertEquals("<select name='AcNo' onChange=\"showAccount(this)\"><option value=\"6200020001\" >6200020001 SAV CNY\r\n</select>", select);
    }

    @Test
    public void inputAndTextAreaShowTheField() throws Exception {
        // The field value is HTML-escaped, so the quotes around x become &quot;.
        assertEquals("<input name='Remark' size=\"30\" value=\"&quot;x&quot;\" >", content(run("AjaxRemarkInput", "Remark", "\"x\"")));
        assertEquals("<textarea name='Remark'  cols=\"40\"  rows=\"3\" ></textarea>", content(run("AjaxRemarkTextArea")));
        // The list is named by listName and the current value by keyName, so the entry equal to
        // CurId is rendered as checked.
        DynamicInputAction boxes = new DynamicInputAction();
        boxes.setKeyName("CurId");
        boxes.setListName("Currencies");
        boxes.setType("checkbox");
        // initializeBean runs the Spring initialisation callbacks on an object the container did
        // not create.
        IbsTest.context().getAutowireCapableBeanFactory().initializeBean(boxes, "boxes");
        Map data = IbsTest.data("CurId", "USD");
        data.put("Currencies", java.util.Arrays.asList("CNY", "USD"));
        assertEquals("<input name='CurId' type='checkbox' value=\"CNY\" >CNY\r\n<input name='CurId' type='checkbox' value=\"USD\" checked>USD\r\n",
                content(IbsTest.execute((Template) IbsTest.context().getBean("queryTemplate"), java.util.Collections.singletonMap("action", boxes), data)));
    }

    @Test
    public void messagesFromDataSqlAndExpressions() throws Exception {
        assertEquals("Hi", content(run("AjaxGreeting", "Greeting", "Hi")));
        // With no Greeting in the data, the action falls back to its configured text.
        assertEquals("Welcome", content(run("AjaxGreeting")));
        assertEquals("1", content(run("AjaxAccountCount", "CifNo", "C0002")));
        assertEquals("SAV account in CNY, opened 2020-08-08", content(run("AjaxAccountText", "AcNo", "6200020001")));
        assertEquals("Amount: 3.00", content(run("AjaxAmountText", "Amount", "3")));
    }

    @Test
    public void tablesFromDataAndSql() throws Exception {
        String table = "<table><tr><td>6200020001</td><td>Li Si</td></tr><tr><td>9558800001</td><td>Wang Wu</td></tr></table>";
        assertEquals(table, content(run("AjaxPayeeTable", "CifNo", "C0001")));
        assertEquals(table, content(run("AjaxPayeeSqlTable", "CifNo", "C0001")));
        // A customer with no payees gets the empty-result text instead of an empty table.
        assertEquals("No payee yet", content(run("AjaxPayeeSqlTable", "CifNo", "C0003")));
    }

    @Test
    public void aHostAnswerRendered() throws Exception {
        assertEquals("1000", content(run("AjaxBalance", "AcNo", "H005")));
        // An unknown account makes the host reject, and the host code comes back as "_RejCode" in
        // the form host.E102.
        assertEquals("host.E102", run("AjaxBalance", "AcNo", "none").getData("_RejCode"));
    }

    @Test
    public void tokensAsTextAndAsPicture() throws Exception {
        // The same session map is passed to both runs, so the token stored under "_Token" by one
        // run is visible to the next.
        Map session = new HashMap();
        String token = content(run("AjaxToken", null, session, IbsTest.data()));
        assertTrue(token.matches("\\d{6}"));
        assertEquals(token, ((Token) session.get("_Token")).getUniqueId());
        byte[] png = (byte[]) run("AjaxCaptcha", null, session, IbsTest.data()).getData("Content");
        // Bytes 1 to 3 of a PNG file are the ASCII letters "PNG", which confirms that a picture
        // was produced.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        // Each captcha run issues a new token, replacing the one from the text run.
        assertTrue(!token.equals(((Token) session.get("_Token")).getUniqueId()));
        ImageTokenGenAction captcha = new ImageTokenGenAction();
        captcha.setTokenManager((TokenManager) IbsTest.context().getBean("tokenManager"));
        // A stub service turns the token into readable bytes, so the test can prove the picture is
        // made from the token that was stored in the session.
        captcha.setCaptchaService(new FieldTransformer() {
            public Object format(Object source, Object context) {
                return ("picture of " + source).getBytes();
            }
        });
        IbsTest.context().getAutowireCapableBeanFactory().initializeBean(captcha, "captcha");
        Context ctx = IbsTest.execute((Template) IbsTest.context().getBean("queryTemplate"),
                java.util.Collections.singletonMap("action", captcha), IbsTest.data());
        assertEquals("picture of " + ((Token) ctx.getSessionAttribute("_Token")).getUniqueId(), content(ctx));
        captcha.setCaptchaService(new FieldTransformer() {
            public Object format(Object source, Object context) throws TransformException {
                // When the captcha service fails, the action answers with empty content instead of
                // raising the error.
                throw new TransformException("down", (Object[]) null);
            }
        });
        ctx = IbsTest.execute((Template) IbsTest.context().getBean("queryTemplate"),
                java.util.Collections.singletonMap("action", captcha), IbsTest.data());
        assertEquals("", content(ctx));
    }

    @Test
    public void timeAndARenderFailure() throws Exception {
        long time = Long.parseLong(content(run("AjaxTimestamp")));
        // The timestamp is epoch milliseconds; a one-minute window allows for clock reading and
        // test delay.
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
        // An account that cannot be found gives the configured fallback text rather than an error.
        assertEquals("The fragment cannot be shown now", content(run("AjaxAccountText", "AcNo", "nope")));
    }
}
