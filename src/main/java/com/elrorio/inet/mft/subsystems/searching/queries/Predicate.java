package com.elrorio.inet.mft.subsystems.searching.queries;

/**
 * How a searched value compares to the value of a file.
 */
public enum Predicate {
    EQUALS("="),
    GREATER(">"),
    LESS("<");

    private final String literal;

    Predicate(String literal) {
        this.literal = literal;
    }

    /** The predicate written as its literal ("=", "&gt;", "&lt;") or its name. */
    public static Predicate forLiteral(String literal) {
        for (Predicate predicate : values()) {
            if (predicate.literal.equals(literal) || predicate.name().equalsIgnoreCase(literal)) {
                return predicate;
            }
        }
        throw new IllegalArgumentException(String.valueOf(literal));
    }
}
