package com.elrorio.config;

/**
 * A token of a script: its kind, its text and where it starts; the parser
 * chains the tokens it has read through {@link #next}.
 */
public class SourceLocation {

    public int kind;
    public String text;
    public int line;
    public int column;
    public SourceLocation next;

    @Override
    public String toString() {
        return text;
    }
}
