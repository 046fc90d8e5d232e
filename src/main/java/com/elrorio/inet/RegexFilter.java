/*
 * Pairs a regular expression, compiled once through JDKRegexFactory, with a description, and
 * matches delegates to the compiled Regex. Equality and hash code depend only on the pattern text,
 * so two filters with the same pattern but different descriptions are equal.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.regex.JDKRegexFactory;
import com.elrorio.util.regex.Regex;

final class RegexFilter {

    private final String pattern;
    private final Regex regex;
    private final String description;

    public RegexFilter(final String pattern, final String description) {
        try {
            this.pattern = pattern;
            regex = new JDKRegexFactory().create(this.pattern);

            Assert.notNull(description);
            this.description = description;
        } catch (Exception ex) {
            throw new IllegalArgumentException(ex.getMessage());
        }
    }

    public String getPattern() {
        return pattern;
    }


    public String getDescription() {
        return description;
    }

    public boolean matches(final String input) {
        return regex.matches(input);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final RegexFilter that = (RegexFilter) o;

        return pattern.equals(that.pattern);
    }

    @Override
    public int hashCode() {
        return pattern.hashCode();
    }
}
