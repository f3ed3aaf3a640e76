package com.melvitix.pe.channel.http.tag;

import com.melvitix.pe.core.Constants;
import com.melvitix.pe.core.Context;

import javax.servlet.jsp.tagext.TagSupport;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * A tag that asks a resolver, the bean the attribute "resolver" names, about the context the
 * channel put on the request.
 */
public abstract class ResolverTag extends TagSupport {
    private String resolver;

    public void setResolver(String resolver) {
        this.resolver = resolver;
    }

    protected Context getContext() {
        return (Context) pageContext.getRequest().getAttribute(Constants.REQUEST_CONTEXT);
    }

    protected WebApplicationContext getApplicationContext() {
        return WebApplicationContextUtils.getRequiredWebApplicationContext(pageContext.getServletContext());
    }

    protected Object getResolver() {
        return getApplicationContext().getBean(resolver);
    }
}
