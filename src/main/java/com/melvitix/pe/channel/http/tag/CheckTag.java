/*
 * Passes the RuleCheck bean the context the channel put on the request, plus the tag's source,
 * target and key attributes.
 */
package com.melvitix.pe.channel.http.tag;

/**
 * Renders its body when the RuleCheck answers true.
 */
public class CheckTag extends ResolverTag {
    private Object source;
    private Object target;
    private String key;

    public void setSource(Object source) {
        this.source = source;
    }

    public void setTarget(Object target) {
        this.target = target;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int doStartTag() {
        // A true answer includes the body once, with no repeat. A resolver bean that is not a
        // RuleCheck fails the cast.
        return ((RuleCheck) getResolver()).check(getContext(), source, target, key) ? EVAL_BODY_INCLUDE : SKIP_BODY;
    }
}
