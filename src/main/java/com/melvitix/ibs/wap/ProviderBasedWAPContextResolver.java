/*
 * Delegates each WAP resolution step of WAPContextResolver to a WAPProvider, which setProvider
 * must supply before any request arrives. isFromWapClient asks the provider for a profile URL and
 * stores it as the request attribute "x-wap-profile". resolveUAProfileURL then reads that
 * attribute back instead of the header, so it depends on isFromWapClient having run first for the
 * same request. isDirty reports the profile cache as stale once per period.
 */
package com.melvitix.ibs.wap;

import com.melvitix.pe.channel.http.UAProfile;
import com.melvitix.pe.channel.http.WCSS;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ProviderBasedWAPContextResolver extends WAPContextResolver {
	private List reservedSessionAttributes;
	private WAPProvider provider;
	private long lastLoadTime = System.currentTimeMillis();
	/**
	 * 24*60*60*1000 = 86,400,000 ms, so by default the profile map is reloaded at most once a day.
	 */
	private long period=24*60*60*1000;

	public ProviderBasedWAPContextResolver(){
		reservedSessionAttributes=new ArrayList();
		reservedSessionAttributes.add("_CSIIExtra_Vendor_Info");
		reservedSessionAttributes.add("_CSII_WCSS");
		reservedSessionAttributes.add("_TEST_ONLY_X_WAP_P");
	}
	/**
	 * Returns null unless isFromWapClient has already stored the URL on this request.
	 */
	protected String resolveUAProfileURL(HttpServletRequest request)
	{
		return (String)request.getAttribute("x-wap-profile");
	}
	
	protected UAProfile resolveUAProfile(String uaProfileUrl,HttpServletRequest request){
		return provider.resolveUAProfile(uaProfileUrl,request);
	}
	public void setPeriod(long period) {
		this.period = period;
	}

	/**
	 * Returns true at most once per period and moves lastLoadTime forward at once. For example,
	 * with a period of 1000, lastLoadTime 5000 and a call at 6200, it returns true and resets the
	 * time to about 6200. A call at 6900 then returns false. WAPContextResolver calls this inside
	 * its lock, so only one caller sees true and reloads.
	 */
	protected boolean isDirty()
	{
		long current=System.currentTimeMillis();
		if(current- lastLoadTime>=period){
			System.err.println(new StringBuffer("cache is dirty for ").append(this.getClass().getName()).append(" ").append(lastLoadTime).append(":").append(current).toString());
			lastLoadTime = System.currentTimeMillis();
			return true;
		}
		return false;
	}

	protected boolean isFromWapClient(HttpServletRequest request) {
		String uaProfileUrl=checkWapClient(request);
		// A null URL from the provider means the request is not from a WAP client.
		if(uaProfileUrl==null)return false;
		
		//save uaProfileUrl to request
		request.setAttribute("x-wap-profile",uaProfileUrl);
		return true;
	}

	private String checkWapClient(HttpServletRequest request) {
		return provider.checkWapClient(request);
	}

	protected Map loadUAProfiles() {
		return provider.loadUAProfiles();
	}

	protected Map resolveExtraVendorInfo(HttpServletRequest request, HttpServletResponse response) {
		return provider.resolveExtraVendorInfo(request,response);
	}

	protected WCSS resolveCSSId(UAProfile profile, Map extraVendorInfo,HttpServletRequest request,HttpServletResponse response, Locale locale) {
		return provider.resolveCSSId(profile,extraVendorInfo,request,response,locale);
	}

	/**
	 * Returns the single list built in the constructor, not a copy, so every caller shares it.
	 */
	protected List resolveReservedSessionAttributesList(HttpServletRequest request,HttpServletResponse response) {
		return reservedSessionAttributes;
	}
	public void setProvider(WAPProvider provider) {
		this.provider = provider;
	}

}
