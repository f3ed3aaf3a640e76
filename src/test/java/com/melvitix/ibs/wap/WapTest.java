/*
 * Resolves client info from mock HTTP requests through the "contextResolver" bean, then runs
 * WapHistory through the core controller with that client info. It checks the page size and the
 * rows, then uses Pages.message with the "wcssResolver" and "wImageResolver" names to render the
 * style and image tags. A device named by a profile header, one mapped from its user agent, a
 * gateway without a profile and a plain browser each get a different result.
 */
package com.melvitix.ibs.wap;

import static com.melvitix.IbsTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melvitix.IbsTest;
import com.melvitix.pe.channel.http.WAPClientInfo;
import com.melvitix.pe.channel.http.tag.Pages;
import com.melvitix.pe.core.ClientInfo;
import com.melvitix.pe.core.ClientInfoImpl;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.CoreControllerImpl;
import com.melvitix.pe.core.PeRuntimeException;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * WAP requests: the client info the channel's context resolver builds, a page of the cached paged
 * query as big as the device's screen, the device's style and images.
 */
public class WapTest {

    /**
     * The resolver returns null for a request it does not recognise as WAP.
     */
    private static ClientInfo clientInfo(MockHttpServletRequest request) {
        WAPContextResolver resolver = (WAPContextResolver) IbsTest.context().getBean("contextResolver");
        return resolver.getClientInfo(request, new MockHttpServletResponse(), Locale.US);
    }

    private static MockHttpServletRequest request(String header, String value) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(new MockHttpSession());
        request.addHeader(header, value);
        return request;
    }

    /**
     * Runs WapHistory synchronously in a fresh context with an English locale, so page sizes and
     * resource paths can be compared.
     */
    private static ContextImpl history(ClientInfo clientInfo, String acNo) throws Exception {
        CoreControllerImpl controller = (CoreControllerImpl) IbsTest.context().getBean("coreController");
        ContextImpl context = controller.createContext("WapHistory", clientInfo);
        context.setLocale(Locale.US);
        context.setData("AcNo", acNo);
        controller.execute(context);
        return context;
    }

    @Test
    public void aWapDeviceGetsItsStyleItsImagesAndPagesAsBigAsItsScreen() throws Exception {
        // Seven transfers from W001 give the history more rows than a small screen's page holds.
        for (int i = 1; i <= 7; i++) {
            run("Transfer", "PayAcNo", "W001", "RcvAcNo", "W002", "Amount", String.valueOf(i));
        }
        // The profile header is given in quotes, as devices send it, and the resolver still finds
        // the profile.
        WAPClientInfo wap = (WAPClientInfo) clientInfo(request("x-wap-profile", "\"http://uaprof.example/Acme-S1.xml\""));
        assertEquals("WAP Acme S1 small,inline", wap.getChannelId() + " " + wap.getUAProfile().getVendor() + " "
                + wap.getUAProfile().getModel() + " " + wap.getWCSS());
        ContextImpl context = history(wap, "W001");
        // The small-screen profile sets a page size of 5, and the list is cut to that size.
        assertEquals(new Integer(5), context.getData("pageSize"));
        assertEquals(5, ((List) context.getData("List")).size());
        Pages page = new Pages(context);
        // A small device gets its style inline in a style element rather than as a link.
        String style = page.message("wcssResolver", null, "001");
        assertTrue(style, style.startsWith("<style type=\"text/css\">\r\nbody { font-size: small;"));
        // The image path carries the locale and the device size, and the alt text is the message
        // found for wap.logo.
        assertEquals("<img src=\"/wap/en_US/logo-small.png\" alt=\"First Bank\"/>", page.message("wImageResolver", "logo", "wap.logo,001"));
    }

    @Test
    public void aUserAgentMappedToAProfileAndTheBearerChooseTheStyleOnceASession() throws Exception {
        // No profile header is sent: the user agent alone is mapped to a profile URL, and the
        // bearer header is kept in the extra vendor info.
        MockHttpServletRequest request = request("User-Agent", "AcmeL2/1.0 Profile/MIDP-2.0 Configuration/CLDC-1.1");
        request.addHeader("x-up-bearer-type", "GPRS");
        WAPClientInfo wap = (WAPClientInfo) clientInfo(request);
        assertEquals("http://uaprof.example/Acme-L2.xml large,external GPRS",
                wap.getUAProfile().getURL() + " " + wap.getWCSS() + " " + wap.getExtraVendorInfo().get("Bearer"));
        ContextImpl context = history(wap, "W002");
        // The large profile allows 13 rows per page.
        assertEquals(new Integer(13), context.getData("pageSize"));
        Pages page = new Pages(context);
        assertEquals("<link href=\"/wap/en_US/large.css\" type=\"text/css\" rel=\"stylesheet\"/>", page.message("wcssResolver", null, "001"));
        // There is no text for wap.banner, so the alt attribute shows the key with the 001 prefix.
        assertEquals("<img src=\"/wap/en_US/logo-large.png\" alt=\"001.wap.banner\"/>", page.message("wImageResolver", "logo", "wap.banner,001"));
        MockHttpServletRequest again = request("x-wap-profile", "http://uaprof.example/Acme-S1.xml");
        again.setSession(request.getSession());
        // A later request in the same session, even one naming the small profile, gets the very
        // same style object, so the style is chosen once per session.
        assertSame(wap.getWCSS(), ((WAPClientInfo) clientInfo(again)).getWCSS());
    }

    @Test
    public void aGatewayWithoutAProfileGetsTheDefaultStyle() throws Exception {
        // A gateway request without a profile gets the disabled placeholder profile and the
        // default external style.
        WAPClientInfo wap = (WAPClientInfo) clientInfo(request("via", "1.1 wap-gateway"));
        assertEquals("http://dummy.com/csii/default.xml false default,external",
                wap.getUAProfile().getURL() + " " + wap.getUAProfile().isEnabled() + " " + wap.getWCSS());
        ContextImpl context = history(wap, "W002");
        assertEquals(new Integer(10), context.getData("pageSize"));
        Pages page = new Pages(context);
        assertEquals("<link href=\"/wap/en_US/small.css\" type=\"text/css\" rel=\"stylesheet\"/>", page.message("wcssResolver", null, "001"));
        try {
            // The image resolver has no rule for "banner", which is reported as Sys_Rule_Not_Set.
            page.message("wImageResolver", "banner", "wap.banner,001");
            fail();
        } catch (PeRuntimeException e) {
            assertEquals("Sys_Rule_Not_Set", e.getMessageKey());
        }
        // The plain rule serves each locale its own file, and there is none under zh_CN.
        context.setLocale(Locale.CHINA);
        assertEquals("", new Pages(context).message("wcssResolver", null, "001"));
    }

    @Test
    public void otherClientsGetTheDefaultClientInfoNoStyleAndNoImages() throws Exception {
        // A plain browser gets no WAP client info, and a ProviderBasedWAPContextResolver with no
        // configuration returns null even when a profile header is present.
        assertNull(clientInfo(request("User-Agent", "Mozilla/5.0")));
        assertNull(new ProviderBasedWAPContextResolver().getClientInfo(request("x-wap-profile", "http://uaprof.example/Acme-S1.xml"),
                new MockHttpServletResponse(), Locale.US));
        // With ordinary client info, the history uses the default page size of 10, and the style
        // and image lookups render nothing.
        ContextImpl context = history(new ClientInfoImpl("HTTP", "127.0.0.1", "Mozilla/5.0"), "W002");
        assertEquals(new Integer(10), context.getData("pageSize"));
        Pages page = new Pages(context);
        assertEquals("", page.message("wcssResolver", null, "001"));
        assertEquals("", page.message("wImageResolver", "logo", "wap.logo,001"));
    }
}
