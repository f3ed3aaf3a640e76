package com.melvitix.pe.channel.http.tag;

import com.melvitix.IbsTest;
import com.melvitix.pe.core.Constants;
import com.melvitix.pe.core.Context;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.tagext.Tag;

import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;

/**
 * The page tags on a page of the test web application, for the context a transaction left, as
 * the channel servlet puts it on the request.
 */
public class Pages {
    private final MockPageContext page;
    private int written;

    public Pages(Context context) {
        MockHttpServletRequest request = new MockHttpServletRequest(IbsTest.servletContext());
        request.setAttribute(Constants.REQUEST_CONTEXT, context);
        page = new MockPageContext(IbsTest.servletContext(), request, new MockHttpServletResponse());
    }

    private ResolverTag init(ResolverTag tag, String resolver) {
        tag.setPageContext(page);
        tag.setResolver(resolver);
        return tag;
    }

    /**
     * What the message tag writes.
     */
    public String message(String resolver, Object key, Object param) throws Exception {
        MessageTag tag = (MessageTag) init(new MessageTag(), resolver);
        tag.setKey(key);
        tag.setParam(param);
        tag.doStartTag();
        page.getOut().flush();
        String content = ((MockHttpServletResponse) page.getResponse()).getContentAsString();
        String message = content.substring(written);
        written = content.length();
        return message;
    }

    /**
     * The items the list tag renders its body for.
     */
    public List list(String resolver, Object param, Object option, String nullValue) {
        ListTag tag = (ListTag) init(new ListTag(), resolver);
        tag.setParam(param);
        tag.setOption(option);
        tag.setNullValue(nullValue);
        tag.setVar("item");
        List items = new ArrayList();
        for (int next = tag.doStartTag(); next != Tag.SKIP_BODY; next = tag.doAfterBody()) {
            items.add(page.getAttribute("item"));
        }
        return items;
    }

    /**
     * Whether the check tag renders its body.
     */
    public boolean check(String resolver, Object source, Object target, String key) {
        CheckTag tag = (CheckTag) init(new CheckTag(), resolver);
        tag.setSource(source);
        tag.setTarget(target);
        tag.setKey(key);
        return tag.doStartTag() == Tag.EVAL_BODY_INCLUDE;
    }

    public void variables(String resolver) {
        ((VariablesTag) init(new VariablesTag(), resolver)).doStartTag();
    }

    /**
     * A page attribute: a variable, or the list tag's option params.
     */
    public Object attribute(String name) {
        return page.getAttribute(name);
    }
}
