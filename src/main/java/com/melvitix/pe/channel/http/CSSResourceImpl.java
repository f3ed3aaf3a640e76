/*
 * Immutable holder of a style sheet's id, path and content, all fixed by the constructor.
 */
package com.melvitix.pe.channel.http;

public class CSSResourceImpl implements CSSResource {
    private final String cssId;
    private final String cssPath;
    private final String cssContent;

    public CSSResourceImpl(String cssId, String cssPath, String cssContent) {
        this.cssId = cssId;
        this.cssPath = cssPath;
        this.cssContent = cssContent;
    }

    public String getCSSPath() {
        return cssPath;
    }

    public String getCSSContent() {
        return cssContent;
    }

    /**
     * The id is read only here, and the content is left out of the text.
     */
    public String toString() {
        return cssId + " " + cssPath;
    }
}
