package com.elrorio.util.regex;

/** Compiles regular expressions. */
public interface RegexFactory {

    Regex create(String regex) throws CreationException;
}
