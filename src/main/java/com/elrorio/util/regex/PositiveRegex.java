package com.elrorio.util.regex;

/** Matches every input. */
public class PositiveRegex implements Regex {

    public boolean matches(String input) {
        return true;
    }

    /** @return an expression that matches everything */
    public String pattern() {
        return ".*";
    }
}
