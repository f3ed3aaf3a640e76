package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Context;

/**
 * Whether a check tag renders its body.
 */
public interface RuleCheck {
    boolean check(Context context, Object source, Object target, String key);
}
