package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Context;

import java.util.List;

/**
 * The items a list tag iterates over; null gives none.
 */
public interface ListResolver {
    List getList(Context context, Object param, Object option, String nullValue);
}
