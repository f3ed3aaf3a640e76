/*
 * Contract for deciding a page size, as a Number, from the request context.
 */
package com.melvitix.ibs.wap;

import com.melvitix.pe.core.Context;

/**
 * 分页大小解析器。
 */
public interface WAPPageSizeResolver {

    Number resolve(Context context);
}
