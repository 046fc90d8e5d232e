package com.elrorio.util;

import java.util.regex.Pattern;

/** A pattern where '*' stands for any characters and '?' for one character. */
public class Wildcard {

    private final String wildcard;
    private final Pattern pattern;

    public Wildcard(String wildcard) {
        Assert.notNull(wildcard);
        this.wildcard = wildcard;
        StringBuilder regex = new StringBuilder();
        int start = 0;
        for (int i = 0; i < wildcard.length(); i++) {
            char c = wildcard.charAt(i);
            if (c == '*' || c == '?') {
                if (i > start) regex.append(Pattern.quote(wildcard.substring(start, i)));
                regex.append(c == '*' ? ".*" : ".");
                start = i + 1;
            }
        }
        if (start < wildcard.length()) regex.append(Pattern.quote(wildcard.substring(start)));
        pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
    }

    /** @return whether the text holds '*' or '?' */
    public static boolean isWildcard(String text) {
        return text.indexOf('*') >= 0 || text.indexOf('?') >= 0;
    }

    public String getWildcard() {
        return wildcard;
    }

    public boolean matches(String text) {
        return pattern.matcher(text).matches();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Wildcard && wildcard.equals(((Wildcard) o).wildcard);
    }

    @Override
    public int hashCode() {
        return wildcard.hashCode();
    }

    @Override
    public String toString() {
        return wildcard;
    }
}
