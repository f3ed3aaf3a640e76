package com.melvitix.pe.channel.http.tag;

import java.util.Iterator;
import java.util.List;

/**
 * Renders its body for each item of a ListResolver's list, the item in the page attribute
 * "var". The parameters of an OptionParamsResolver go to the page attribute "paramsVar"
 * (default "optionParams") first.
 */
public class ListTag extends ResolverTag {
    private Object param;
    private Object option;
    private String nullValue;
    private String var;
    private String paramsVar = "optionParams";
    private Iterator items;

    public void setParam(Object param) {
        this.param = param;
    }

    public void setOption(Object option) {
        this.option = option;
    }

    public void setNullValue(String nullValue) {
        this.nullValue = nullValue;
    }

    public void setVar(String var) {
        this.var = var;
    }

    public void setParamsVar(String paramsVar) {
        this.paramsVar = paramsVar;
    }

    public int doStartTag() {
        ListResolver resolver = (ListResolver) getResolver();
        if (resolver instanceof OptionParamsResolver) {
            pageContext.setAttribute(paramsVar, ((OptionParamsResolver) resolver).getParams(getContext(), param));
        }
        List list = resolver.getList(getContext(), param, option, nullValue);
        items = list == null ? null : list.iterator();
        return next() ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }

    public int doAfterBody() {
        return next() ? EVAL_BODY_AGAIN : SKIP_BODY;
    }

    private boolean next() {
        if (items == null || !items.hasNext()) {
            return false;
        }
        pageContext.setAttribute(var, items.next());
        return true;
    }
}
