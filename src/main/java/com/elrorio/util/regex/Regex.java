package com.elrorio.util.regex;

/** A compiled regular expression. */
public interface Regex {

    /** @return whether the whole input matches */
    boolean matches(String input);

    /** @return the expression's source */
    String pattern();
}
