package com.melvitix.uibs.cert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melvitix.IbsTest;
import com.melvitix.ibs.IbsUser;
import com.melvitix.pe.common.util.Base64;
import com.melvitix.pe.core.ContextImpl;
import com.melvitix.pe.core.PeException;
import com.melvitix.uibs.Certs;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.Test;

/**
 * Login by the client certificate: the cookie of the front end, the user of the certificate's CN,
 * the checks of CertCNValidator (CertLogin) and CertValidatorImpl (CertSnLogin).
 */
public class CertLoginTest {

    private static ContextImpl login(String transaction, String certificate) {
        return IbsTest.run(transaction, Certs.client(certificate), null, new HashMap(), new HashMap());
    }

    private static String refusal(String transaction, String certificate) {
        ContextImpl ctx = login(transaction, certificate);
        assertNull(ctx.getUser());
        return ((PeException) ctx.getData("_Exception")).getMessageKey();
    }

    /**
     * A request, filter configuration or chain whose methods answer from the map by name; a map
     * answers by the argument, or takes the two arguments.
     */
    private static Object stub(Class type, final Map answers) {
        return Proxy.newProxyInstance(CertLoginTest.class.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                Object answer = answers.get(method.getName());
                if (answer instanceof Map) {
                    return args.length == 1 ? ((Map) answer).get(args[0]) : ((Map) answer).put(args[0], args[1]);
                }
                return answer;
            }
        });
    }

    @Test
    public void theCookiesCertificateBecomesTheRequests() throws Exception {
        Map attributes = new HashMap();
        Map request = new HashMap();
        request.put("getCookies", new Cookie[]{new Cookie("Other", "x"),
                new Cookie("ClientCert", Base64.byteArrayToBase64(Certs.certificate("qianyi").getEncoded()))});
        request.put("setAttribute", attributes);
        Map config = new HashMap();
        config.put("getInitParameter", IbsTest.data("ClientCertCookieName", "ClientCert"));
        ClientCertFilter filter = new ClientCertFilter();
        filter.init((FilterConfig) stub(FilterConfig.class, config));
        filter.doFilter((HttpServletRequest) stub(HttpServletRequest.class, request), null,
                (FilterChain) stub(FilterChain.class, new HashMap()));
        Object[] certificates = (Object[]) attributes.get("javax.net.ssl.peer_certificates");
        assertEquals(Certs.certificate("qianyi"), certificates[0]);
    }

    @Test
    public void theUserOfTheCertificateLogsIn() {
        assertEquals("qianyi", ((IbsUser) login("CertLogin", "qianyi").getUser()).getUserId());
        assertEquals("qianyi", ((IbsUser) login("CertSnLogin", "qianyi").getUser()).getUserId());
        assertEquals("wangshi", ((IbsUser) login("CertLogin", "wangshi").getUser()).getUserId());
    }

    @Test
    public void theValidatorsRefuseAnotherCertificate() {
        // Another CN with the same customer and certificate numbers.
        assertEquals("uibs.invalid_client_cert", refusal("CertLogin", "eve"));
        assertEquals("uibs.invalid_client_cert", refusal("CertSnLogin", "eve"));
        // The same CN, a new serial number.
        assertEquals("qianyi", ((IbsUser) login("CertLogin", "qianyi-reissued").getUser()).getUserId());
        assertEquals("uibs.invalid_client_cert", refusal("CertSnLogin", "qianyi-reissued"));
        // The same CN from another listed issuer than the stored one (its serial number differs
        // too, which CertValidatorImpl checks first).
        assertEquals("uibs.invalid_issuer", refusal("CertLogin", "qianyi-other"));
        assertEquals("uibs.invalid_client_cert", refusal("CertSnLogin", "qianyi-other"));
    }

    @Test
    public void onlyCertificatesOfTheListedIssuersCount() {
        assertEquals("ibs.invalid_dn", refusal("CertLogin", "qianyi-self"));
        assertEquals("ibs.invalid_dn", refusal("CertLogin", null));
    }
}
