package com.melvitix.pe.common.util.regex;

import java.util.regex.Matcher;

/**
 * A compiled regular expression (java.util.regex syntax); matcher(input).matches() tests the whole
 * input.
 */
public class Pattern {
    private final java.util.regex.Pattern pattern;

    private Pattern(java.util.regex.Pattern pattern) {
        this.pattern = pattern;
    }

    public static Pattern compile(String regex) {
        return new Pattern(java.util.regex.Pattern.compile(regex));
    }

    public Matcher matcher(CharSequence input) {
        return pattern.matcher(input);
    }
}
