package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Context;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Writes the message of a MsgResolver as it is, or the text of the message key it gives when
 * the resolver converts (the key itself when the message source has none).
 */
public class MessageTag extends ResolverTag {
    private Object key;
    private Object param;

    public void setKey(Object key) {
        this.key = key;
    }

    public void setParam(Object param) {
        this.param = param;
    }

    public int doStartTag() throws JspException {
        MsgResolver resolver = (MsgResolver) getResolver();
        Context context = getContext();
        String message = resolver.getMessage(context, key, param);
        if (message != null) {
            if (resolver.isConvert()) {
                message = getApplicationContext().getMessage(message, null, message, context.getLocale());
            }
            try {
                pageContext.getOut().write(message);
            } catch (IOException e) {
                throw new JspException(e);
            }
        }
        return SKIP_BODY;
    }
}
