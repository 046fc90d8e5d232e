package com.elrorio.util.functor;

import java.util.regex.Matcher;

/**
 * Puts a value into a pattern where the variable (a regular expression) stands: from a column
 * name, for instance, it makes the placeholder that stands for that column in a template.
 */
public class RegexValueSubstituter extends UnaryFunction<String, String> {

    private final String pattern;
    private final String variable;

    public RegexValueSubstituter(String pattern, String variable) {
        this.pattern = pattern;
        this.variable = variable;
    }

    @Override
    public String evaluate(String value) {
        return pattern.replaceAll(variable, Matcher.quoteReplacement(value));
    }
}
