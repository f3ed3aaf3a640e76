package com.melvitix.pe.channel.http;

/**
 * A WAP style sheet of a bank: the path a page links to and the CSS text it can inline.
 */
public interface CSSResource {
    String getCSSPath();

    String getCSSContent();
}
