/*
 * Detects WAP clients and picks per-device presentation settings for HTTP requests. checkWapClient
 * derives a device profile URL from test-only overrides, the x-wap-profile header, a user-agent
 * digest lookup or header hints. resolveUAProfile wraps that URL, and loadUAProfiles builds
 * profiles keyed by URL from database rows. resolveCSSId and changeWCSS choose a WCSS style from
 * DeviceClass rules and keep it in the session under _CSII_WCSS, so later requests reuse it.
 * setCachedBankRuleAttribute and setSqlMap must be called before these methods run.
 */
package com.melvitix.uibs.rule;

import com.melvitix.ibs.wap.WAPProvider;
import com.melvitix.pe.channel.http.UAProfile;
import com.melvitix.pe.channel.http.UAProfileImpl;
import com.melvitix.pe.channel.http.WAPClientInfo;
import com.melvitix.pe.channel.http.WCSS;
import com.melvitix.pe.channel.http.WCSSImpl;
import com.melvitix.pe.common.util.CsiiUtils;
import com.melvitix.pe.common.util.Hex2Byte;
import com.melvitix.pe.config.support.SqlMapAware;
import com.melvitix.pe.core.Context;
import com.melvitix.pe.core.SessionUpdatableContext;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.orm.ibatis.SqlMapClientOperations;

public abstract class AbstractWAPProvider implements WAPProvider, SqlMapAware {
    protected Log log = LogFactory.getLog(getClass());
    /**
     * Supplies the product-mode flag and the UAMapping and DeviceClass rules read by
     * checkWapClient and the WCSS methods.
     */
    private CachedBankRuleAttribute cachedBankRuleAttribute;
    private SqlMapClientOperations sqlMap;

    /**
     * Returns the first source that matches, in this order: session override, request parameter,
     * header, user-agent mapping, Symbian fallback, via header. Returns null when none applies.
     */
    public String checkWapClient(HttpServletRequest request) {

        // Headers are enumerated only when debug logging is on.
        if (log.isDebugEnabled()) {

            Enumeration names = request.getHeaderNames();

            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                log.debug(new StringBuffer("header: ").append(name).append(' ').append(request.getHeader(name)).toString());
            }
        }

        String profile = null;

        // Outside product mode, an x-wap-profile request parameter is stored in the session. From
        // then on it takes precedence over every other source for the rest of that session.
        if (!cachedBankRuleAttribute.isProductMode()) {
            HttpSession session = request.getSession();
            profile = (String) session.getAttribute("_TEST_ONLY_X_WAP_P");
            if (profile != null) {
                return profile;
            }
            profile = request.getParameter("x-wap-profile");
            if (profile != null) {
                session.setAttribute("_TEST_ONLY_X_WAP_P", profile);
                return profile;
            }
        }

        profile = request.getHeader("x-wap-profile");
        // A quoted header value loses just its first and last double quote, and an unquoted value
        // is returned unchanged.
        if (profile != null) {
            if (profile.startsWith("\""))
                profile = profile.substring(1);
            if (profile.endsWith("\""))
                profile = profile.substring(0, profile.length() - 1);
            return profile;
        }


        String UA = request.getHeader("user-agent");
        if (UA != null) {
            // The user-agent bytes are digested and hex-encoded to form the UAMapping key, so a
            // mapping rule matches one exact user-agent string. The rule's definition is returned
            // as the profile URL.
            String digest = Hex2Byte.byte2Hex(CsiiUtils.digest(UA.getBytes()));
            if (log.isDebugEnabled())
                log.debug(new StringBuffer("uaDigest:").append(digest).toString());
            BankSysRule rule = cachedBankRuleAttribute.getSysResourceWithNull("UAMapping", digest);
            if (rule != null)
                return rule.getRuleDef();

            // Symbian user agents without a mapping rule get a fixed default profile URL.
            if (UA.indexOf("SymbianOS") >= 0) {
                return "http://dummy.com/symbianos/default.xml";
            }


        }

        String via = request.getHeader("via");
        // A via header containing WAP in any letter case yields a generic profile URL.
        if (via != null) {
            String upv = via.toUpperCase();
            if (upv.indexOf("WAP") >= 0)
                return "http://dummy.com/csii/default.xml";
        }


        return null;
    }

    /**
     * Neither branch reads the request. A non-null URL gives a profile that is not enabled, and a
     * null URL gives one that is also not enabled but has JavaScript turned on.
     */
    public UAProfile resolveUAProfile(String deviceProfileUrl, HttpServletRequest request) {
        if (deviceProfileUrl != null) {
            return new UAProfileImpl(deviceProfileUrl, false);
        } else {
            UAProfileImpl profile = new UAProfileImpl(deviceProfileUrl, false);
            profile.setJavaScriptEnabled(true);
            return profile;
        }
    }

    /**
     * Each row of common.loadUAProfiles becomes one profile keyed by its getURL value, and a later
     * row with the same URL replaces an earlier one. Flag columns count as true only when their
     * first character is 'Y'. Numeric columns are read through Number, so any numeric column type
     * converts.
     */
    public Map loadUAProfiles() {


        List rs = sqlMap.queryForList("common.loadUAProfiles", null);
        Map map = new HashMap();

        for (Iterator iterator = rs.iterator(); iterator.hasNext();) {
            Map record = (Map) iterator.next();
            String profileUrl = (String) record.get("ProfileUrl");


            String UAProfEnabled = (String) record.get("UAProfEnabled");

            UAProfileImpl profile = new UAProfileImpl(profileUrl, UAProfEnabled.charAt(0) == 'Y');
            profile.setBitsPerPixel(((Number) record.get("BitsPerPixel")).intValue());
            profile.setColorCapable(((String) record.get("ColorCapable")).charAt(0) == 'Y');
            profile.setFrameCapable(((String) record.get("FrameCapable")).charAt(0) == 'Y');
            profile.setTableCapable(((String) record.get("TableCapable")).charAt(0) == 'Y');
            profile.setImageCapable(((String) record.get("ImageCapable")).charAt(0) == 'Y');
            profile.setJavaScriptEnabled(((String) record.get("JavaScriptEnabled")).charAt(0) == 'Y');
            profile.setModel(((String) record.get("Model")));
            profile.setRatioX(((Number) record.get("RatioX")).intValue());
            profile.setRatioY(((Number) record.get("RatioY")).intValue());
            profile.setScreenSizeCharX(((Number) record.get("ScreenSizeCharX")).intValue());
            profile.setScreenSizeCharY(((Number) record.get("ScreenSizeCharY")).intValue());
            profile.setScreenSizeX(((Number) record.get("ScreenSizeX")).intValue());
            profile.setScreenSizeY(((Number) record.get("ScreenSizeY")).intValue());
            profile.setSoftKeysNumber(((Number) record.get("SoftKeysNumber")).intValue());
            profile.setStandardFontProportional(((String) record.get("StandardFont")).charAt(0) == 'Y');
            profile.setVendor(((String) record.get("Vendor")));
            profile.setWAPVersion(((String) record.get("WAPVersion")));
            profile.setXHTMLVersion(((String) record.get("XHTMLVersion")));
            map.put(profile.getURL(), profile);
        }


        if (log.isDebugEnabled())
            log.debug(new StringBuffer("load UA profiles: ").append(map).toString());
        return map;
    }

    /**
     * A non-null cssId is stored as given. A null cssId recomputes the style from the client's
     * profile the same way resolveCSSId does and replaces any cached one. Both branches update the
     * session and the client info together.
     */
    public void changeWCSS(Context ctx, WCSS cssId) {
        WAPClientInfo clientInfo = (WAPClientInfo) ctx.getClientInfo();
        SessionUpdatableContext sessionCtx = (SessionUpdatableContext) ctx;
        if (cssId != null) {
            sessionCtx.setSessionAttribute("_CSII_WCSS", cssId);
            clientInfo.setWCSS(cssId);
        } else {
            Map  extraVendorInfo = clientInfo.getExtraVendorInfo();
            UAProfile profile = clientInfo.getUAProfile();
            WCSS wcss;

            if (profile.isEnabled()) {
                String bearer = (String) extraVendorInfo.get("Bearer");
                // Lookup goes from most to least specific: vendor V, model M and bearer B try
                // "V.M.B" and then "V.M". A missing Bearer gives "V.M.null", which then falls back
                // to "V.M".
                String profileKey = new StringBuffer(profile.getVendor()).append('.').append(profile.getModel()).toString();
                BankSysRule rule = cachedBankRuleAttribute.getSysResourceWithNull("DeviceClass", new StringBuffer(profileKey).append(".").append(bearer).toString());
                if (rule == null)
                    rule = cachedBankRuleAttribute.getSysResourceWithNull("DeviceClass", profileKey);

                if (rule != null) {
                    wcss = (WCSS) rule.getCachedRuleBean();
                    if (wcss == null) {
                        String wcssDef = rule.getRuleDef();
                        // A rule without a cached bean has its definition parsed as "name,flag".
                        // For example, "blue,Y" gives a WCSS named blue with flag true. The parsed
                        // object is not stored back on the rule, so parsing repeats on each call.
                        String[] defs = wcssDef.split(",");
                        wcss = new WCSSImpl(defs[0], defs[1].charAt(0) == 'Y');
                    }
                } else {
                    wcss = new WCSSImpl("default", true);
                }
            } else {
                // A missing rule and a profile that is not enabled both fall back to the default
                // style with flag true.
                wcss = new WCSSImpl("default", true);
            }
            sessionCtx.setSessionAttribute("_CSII_WCSS", wcss);
            clientInfo.setWCSS(wcss);
        }
    }

    /**
     * A WCSS already in the session is returned without reading the profile, so a choice made
     * through changeWCSS persists. Only the first call in a session computes one, using the same
     * rule lookup as changeWCSS.
     */
    public WCSS resolveCSSId(UAProfile profile, Map extraVendorInfo, HttpServletRequest request, HttpServletResponse response, Locale locale) {
        if (log.isDebugEnabled())
            log.debug(new StringBuffer(" profile: ").append(profile).toString());
        HttpSession session = request.getSession();
        WCSS wcss = (WCSS) session.getAttribute("_CSII_WCSS");
        if (wcss == null) {
            if (log.isDebugEnabled())
                log.debug(" create wcss session ");
            if (profile.isEnabled()) {
                String bearer = (String) extraVendorInfo.get("Bearer");
                String profileKey = new StringBuffer(profile.getVendor()).append('.').append(profile.getModel()).toString();
                BankSysRule rule = cachedBankRuleAttribute.getSysResourceWithNull("DeviceClass", new StringBuffer(profileKey).append(".").append(bearer).toString());
                if (rule == null)
                    rule = cachedBankRuleAttribute.getSysResourceWithNull("DeviceClass", profileKey);
                if (rule != null) {
                    wcss = (WCSS) rule.getCachedRuleBean();
                    if (wcss == null) {
                        String wcssDef = rule.getRuleDef();
                        String[] defs = wcssDef.split(",");
                        wcss = new WCSSImpl(defs[0], defs[1].charAt(0) == 'Y');
                    }
                } else {
                    wcss = new WCSSImpl("default", true);
                }
            } else {
                wcss = new WCSSImpl("default", true);
            }
            session.setAttribute("_CSII_WCSS", wcss);
        }
        if (log.isDebugEnabled())
            log.debug(new StringBuffer("WCSS: ").append(wcss).append(" profile: ").append(profile).toString());
        return wcss;
    }

    public void setCachedBankRuleAttribute(CachedBankRuleAttribute cachedBankRuleAttribute) {
        this.cachedBankRuleAttribute = cachedBankRuleAttribute;
    }

    public void setSqlMap(SqlMapClientOperations sqlMap) {
        this.sqlMap = sqlMap;
    }

    public CachedBankRuleAttribute getCachedBankRuleAttribute() {
        return cachedBankRuleAttribute;
    }

    public SqlMapClientOperations getSqlMap() {
        return sqlMap;
    }
}
