package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Context;

/**
 * The parameters a list tag gives its page besides the list: null when none are set.
 */
public interface OptionParamsResolver {
    String[] getParams(Context context, Object param);
}
