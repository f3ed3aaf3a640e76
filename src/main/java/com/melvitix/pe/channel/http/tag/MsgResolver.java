package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Context;

/**
 * The text a message tag writes for the page's context.
 */
public interface MsgResolver {
    /**
     * The markup or text to write as it is, or a message key when isConvert(); null writes
     * nothing.
     */
    String getMessage(Context context, Object key, Object param);

    /**
     * True when the result is a message key the tag looks up in the message source.
     */
    boolean isConvert();
}
