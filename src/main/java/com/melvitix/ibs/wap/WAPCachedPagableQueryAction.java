/*
 * Lets the page size of a cached pageable query vary with the context through a
 * WAPPageSizeResolver. When no resolver is set, it falls back to the configured getPageSize()
 * value.
 */
package com.melvitix.ibs.wap;

import com.melvitix.ibs.action.CachedPagableQueryAction;
import com.melvitix.pe.core.Context;

public class WAPCachedPagableQueryAction extends CachedPagableQueryAction {
	private WAPPageSizeResolver wapPageSizeResolver;
	protected Number resolvePageSize(Context context){
		if(wapPageSizeResolver==null)return new Integer(getPageSize());
		return wapPageSizeResolver.resolve(context);
	}
	public WAPPageSizeResolver getWapPageSizeResolver() {
		return wapPageSizeResolver;
	}

	public void setWapPageSizeResolver(WAPPageSizeResolver wapPageSizeResolver) {
		this.wapPageSizeResolver = wapPageSizeResolver;
	}

}
