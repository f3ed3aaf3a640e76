package com.melvitix.ibs.action;

import com.melvitix.pe.core.Context;

/**
 * Contract for obtaining a host transaction code from a Context rather than from raw request data.
 */
public interface TrsCodeResolver {
    /**
     * 由PE核心根据用户输入交易码生成实际对应主机交易码
     * 
     * @param context
     */
    String resolve(Context context);

}
