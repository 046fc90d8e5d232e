package com.elrorio.util.functor;

import java.util.Map;
import java.util.regex.Matcher;

/** Replaces each match of a regular expression in a text with a value (taken literally). */
public class RegexValueReplacer extends UnaryFunction<String, String> {

    private final String regex;
    private final String value;

    public RegexValueReplacer(String regex, String value) {
        this.regex = regex;
        this.value = value != null ? value : "";
    }

    /** @return the function that replaces the matches of each key of the map with its value */
    public static UnaryFunction<String, String> make(Map<String, String> values) {
        UnaryFunction<String, String> function = new UnaryFunction<String, String>() {
            @Override
            public String evaluate(String text) {
                return text;
            }
        };
        for (Map.Entry<String, String> entry : values.entrySet()) {
            function = function.then(new RegexValueReplacer(entry.getKey(), entry.getValue()));
        }
        return function;
    }

    @Override
    public String evaluate(String text) {
        return text.replaceAll(regex, Matcher.quoteReplacement(value));
    }
}
