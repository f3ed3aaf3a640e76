/*
 * Builds an HttpWapClientInfo for requests that a subclass identifies as WAP, filling in the UA
 * profile, extra vendor info and WCSS from abstract hooks. Profiles are cached in a map keyed by
 * profile URL. The map is loaded in afterPropertiesSet and reloaded whenever isDirty reports true.
 * Reads, writes and reloads of the map all happen under lock. When wapEnabled is false, nothing is
 * loaded and getClientInfo returns null.
 */
package com.melvitix.ibs.wap;

import com.melvitix.pe.channel.http.HttpWapClientInfo;
import com.melvitix.pe.channel.http.UAProfile;
import com.melvitix.pe.channel.http.WCSS;
import com.melvitix.pe.channel.http.servlet.AbstractExtendedContextResolver;
import com.melvitix.pe.core.ClientInfo;

import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.InitializingBean;

public abstract class WAPContextResolver extends AbstractExtendedContextResolver implements InitializingBean{
	private Map profiles;
	private Object lock=new Object();
	private boolean wapEnabled=false;
	
	/**
	 * Returns null for non-WAP requests. isFromWapClient runs before resolveUAProfileURL, so a
	 * subclass may prepare the request there for the later lookup.
	 */
	protected ClientInfo getClientInfo(HttpServletRequest request,HttpServletResponse response,Locale locale){
		if(!wapEnabled)return null;
		
		synchronized(lock){
			if(isDirty()){
				profiles=loadUAProfiles();
			}
		}
		if(isFromWapClient(request)){
			HttpWapClientInfo clientInfo=new HttpWapClientInfo(request,response);
			
			//resolve uaProfileUrl
			String uaProfileUrl=resolveUAProfileURL(request);
			// Profile lookup, vendor info and WCSS resolution all run while holding the lock, so
			// requests resolve these one at a time.
			synchronized(lock){
				//resolve uaProfile
				UAProfile uaProfile=(UAProfile)profiles.get(uaProfileUrl);
				// On a cache miss, the profile is resolved once and stored, so later requests with
				// the same URL reuse it until the next reload.
				if(uaProfile==null){
					uaProfile=resolveUAProfile(uaProfileUrl,request);
					profiles.put(uaProfileUrl,uaProfile);
				}
				clientInfo.setUAProfile(uaProfile);
				
				//resolve extraVendorInfo
				Map extraVendorInfo=resolveExtraVendorInfo(request,response);
				clientInfo.setExtraVendorInfo(extraVendorInfo);
				
				//resolve wcss
				clientInfo.setWCSS(resolveCSSId(uaProfile,extraVendorInfo,request,response,locale));
			}
			return clientInfo;
		}
		
		return null;
	}
	protected String resolveUAProfileURL(HttpServletRequest request)
	{
		return request.getHeader("x-wap-profile");
	}

	protected abstract Map loadUAProfiles();

	protected abstract Map resolveExtraVendorInfo(HttpServletRequest request,HttpServletResponse response);
	
	protected abstract WCSS resolveCSSId(UAProfile profile, Map extraVendorInfo,HttpServletRequest request,HttpServletResponse response, Locale locale);

	protected abstract UAProfile resolveUAProfile(String uaProfileUrl, HttpServletRequest request);
	
	protected abstract boolean isDirty();

	protected abstract boolean isFromWapClient(HttpServletRequest request);
	
	/**
	 * The profile map is loaded here only if wapEnabled is already true. Otherwise it stays unset
	 * until isDirty first returns true.
	 */
	public void afterPropertiesSet() throws Exception {
		if(!wapEnabled)return;
		synchronized(lock){
			profiles=loadUAProfiles();
		}
	}

	public void setWapEnabled(boolean wapEnabled) {
		this.wapEnabled = wapEnabled;
	}

}
