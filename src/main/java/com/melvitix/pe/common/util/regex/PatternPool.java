/*
 * Caches compiled patterns by their regex text, so each text is compiled on its first request and
 * the same Pattern comes back afterward.
 */
package com.melvitix.pe.common.util.regex;

import java.util.HashMap;
import java.util.Map;

/**
 * Compiled regular expressions, each compiled once.
 */
public class PatternPool {
    private static final Map PATTERNS = new HashMap();

    /**
     * Synchronized because several threads may share the one HashMap.
     */
    public static synchronized java.util.regex.Pattern getPattern(String regex) {
        java.util.regex.Pattern pattern = (java.util.regex.Pattern) PATTERNS.get(regex);
        if (pattern == null) {
            pattern = java.util.regex.Pattern.compile(regex);
            PATTERNS.put(regex, pattern);
        }
        return pattern;
    }
}
