/*
 * A servlet filter that rebuilds the client certificate from a Base64 cookie. It exposes the
 * certificate as a one-element X509Certificate array under the javax.net.ssl.peer_certificates
 * request attribute. init reads the cookie name and an optional flag pair. doFilter decodes the
 * cookie only when no flag is configured or the flag cookie matches. The request goes down the
 * chain whether or not a certificate was attached.
 */
package com.melvitix.uibs.cert;

import com.melvitix.pe.common.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 客户端证书Filter. 对于由前置设备验证证书有效性，并将客户端证书
 * 通过Cookie传送到应用服务器的场景, 本Filter从Cookie中提取证书,
 * 并以请求属性javax.net.ssl.peer_certificates的形式提供给应用.
 * 
 */
public class ClientCertFilter implements Filter {
	private Log logger = LogFactory.getLog(getClass());
	private String cookieName;
	private String flagName;
	private String flagValue;

	public void init(FilterConfig config) throws ServletException {
		cookieName = config.getInitParameter("ClientCertCookieName");
		String value = config.getInitParameter("ClientCertFlag");
		if(value != null){
			// Example: ClientCertFlag "CertOn,Y" gives flagName CertOn and flagValue Y. Without
			// the parameter, both stay null and the flag check is skipped.
			String[] nameAndValue = value.split(",");
			flagName = nameAndValue[0];
			flagValue = nameAndValue[1];
		}
	}
	
	public void doFilter(ServletRequest req, ServletResponse resp,
			FilterChain chain) throws IOException, ServletException {
		Cookie[] cookies = ((HttpServletRequest)req).getCookies();
		if(cookies != null){
			Map itemsMap = new HashMap(cookies.length);
			// When a cookie name is repeated, the later value overwrites the earlier one.
			for (int i = 0; i < cookies.length; i++) {
				itemsMap.put(cookies[i].getName(), cookies[i].getValue());
			}
			String rawCert = null;
			if(flagName != null){
				String cookieFlagValue = (String)itemsMap.get(flagName);
				// The cookie value is upper-cased before the comparison but flagValue is not, so
				// only an upper-case flagValue can ever match.
				if(cookieFlagValue != null && cookieFlagValue.toUpperCase().equals(flagValue)){
					rawCert = (String)itemsMap.get(cookieName) ;
				}
					
			}else{
				rawCert = (String)itemsMap.get(cookieName);
			}

			if(rawCert != null && cookieName.equals("KINSEC_CLIENT_CERT"))
				rawCert = rawCert.replaceAll("KINSECA", "+").replaceAll("KINSECB", "/");
			
			if (rawCert != null) {
				// 将客户端证书信息从Cookie中提取出来,并生成证书实例
				//基于cookie的方式传送证书
				ByteArrayInputStream certIs = new ByteArrayInputStream(Base64.base64ToByteArray(rawCert));
				try {
					CertificateFactory cf = CertificateFactory
							.getInstance("X.509");
					X509Certificate[] certs = new X509Certificate[1];
					certs[0] = (X509Certificate) cf.generateCertificate(certIs);
					req.setAttribute(
							"javax.net.ssl.peer_certificates", certs);
				} catch (CertificateException e) {
					e.printStackTrace();
					logger.error(e);
				}
			}
		}
		chain.doFilter(req, resp);
	}
	
	public void destroy() {
	}
}
