package com.melvitix.pe.core;

import java.util.Locale;

/**
 * The charset that measures a field's length in bytes for a locale: GBK for Chinese, else UTF-8.
 */
public class Locale2Charset {

    public static String getCharset(Locale locale) {
        return locale != null && "zh".equals(locale.getLanguage()) ? "GBK" : "UTF-8";
    }
}
