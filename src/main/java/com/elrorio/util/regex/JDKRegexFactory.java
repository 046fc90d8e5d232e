package com.elrorio.util.regex;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** Compiles regular expressions with {@link java.util.regex}. */
public class JDKRegexFactory implements RegexFactory {

    private int flags;

    /** Makes the expressions created from now on ignore case. @return this factory */
    public JDKRegexFactory setCaseInsensetiveCompilation() {
        flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        return this;
    }

    public Regex create(String regex) throws CreationException {
        try {
            final Pattern pattern = Pattern.compile(regex, flags);
            return new Regex() {
                public boolean matches(String input) {
                    return pattern.matcher(input).matches();
                }

                public String pattern() {
                    return pattern.pattern();
                }

                @Override
                public String toString() {
                    return pattern.pattern();
                }
            };
        } catch (PatternSyntaxException e) {
            throw new CreationException(e);
        }
    }
}
