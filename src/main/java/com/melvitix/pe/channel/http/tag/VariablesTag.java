package com.melvitix.pe.channel.http.tag;

import java.util.Iterator;
import java.util.Map;

/**
 * Puts the variables of a DynamicVariableResolver on the page, each as a page attribute.
 */
public class VariablesTag extends ResolverTag {
    public int doStartTag() {
        Map variables = ((DynamicVariableResolver) getResolver()).getVariables(getContext(),
                pageContext.getRequest(), pageContext.getResponse());
        for (Iterator i = variables.entrySet().iterator(); i.hasNext();) {
            Map.Entry entry = (Map.Entry) i.next();
            pageContext.setAttribute((String) entry.getKey(), entry.getValue());
        }
        return SKIP_BODY;
    }
}
