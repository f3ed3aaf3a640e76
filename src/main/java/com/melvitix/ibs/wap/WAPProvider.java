/*
 * Contract for recognising WAP clients and fitting output to the handset. An implementation checks
 * a request for a WAP client, gathers extra vendor information, loads and looks up UAProfiles,
 * picks a WCSS from a profile, vendor information and locale, and applies a WCSS to a context. The
 * constants only name keys; none is read in this interface.
 */
package com.melvitix.ibs.wap;

import com.melvitix.pe.channel.http.UAProfile;
import com.melvitix.pe.channel.http.WCSS;
import com.melvitix.pe.core.Context;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface WAPProvider {

    /**
     * Session attribute names; the third is marked test-only by its value.
     */
    public static final String EXTRA_VENDOR_INFO_IN_SESSION = "_CSIIExtra_Vendor_Info";
    public static final String WCSS_IN_SESSION = "_CSII_WCSS";
    public static final String X_WAP_P_IN_SESSION = "_TEST_ONLY_X_WAP_P";
    
	/**
	 * Key names for the bearer and client values of a WAP request.
	 */
	public static final String BEARER_NAME					= "Bearer";
	public static final String BEARER_VENDOR_NAME			= "BearerVendor";
	public static final String WAPCLIENT_IP_NAME			= "WapClientIp";
	public static final String WAPCLIENT_TELNO_NAME	= "WapClientTelNo";
    /**
     * Key names for UAProfile capability fields such as screen size, colour and script support.
     */
    public static final String PROFILEURL = "ProfileUrl";
    public static final String UAPROFENABLED = "UAProfEnabled";
    public static final String BITSPERPIXEL = "BitsPerPixel";
    public static final String COLORCAPABLE = "ColorCapable";
    public static final String FRAMECAPABLE = "FrameCapable";
    public static final String TABLECAPABLE = "TableCapable";
    public static final String IMAGECAPABLE = "ImageCapable";
    public static final String JAVASCRIPTENABLED = "JavaScriptEnabled";
    public static final String MODEL = "Model";
    public static final String RATIOX = "RatioX";
    public static final String RATIOY = "RatioY";
    public static final String SCREENSIZECHARX = "ScreenSizeCharX";
    public static final String SCREENSIZECHARY = "ScreenSizeCharY";
    public static final String SCREENSIZEX = "ScreenSizeX";
    public static final String SCREENSIZEY = "ScreenSizeY";
    public static final String SOFTKEYSNUMBER = "SoftKeysNumber";
    public static final String STANDARDFONT = "StandardFont";
    public static final String VENDOR = "Vendor";
    public static final String WAPVERSION = "WAPVersion";
    public static final String XHTMLVERSION = "XHTMLVersion";

	String checkWapClient(HttpServletRequest request);

	Map resolveExtraVendorInfo(HttpServletRequest request,
		HttpServletResponse response);

	Map loadUAProfiles();

	WCSS resolveCSSId(UAProfile profile, Map extraVendorInfo,
		HttpServletRequest request, HttpServletResponse response, Locale locale);

	/**
	 * Returns nothing, so any effect of the chosen WCSS is left in the given context.
	 */
	void changeWCSS(Context context, WCSS wcss);

	UAProfile resolveUAProfile(String profileUrl, HttpServletRequest request);
}
