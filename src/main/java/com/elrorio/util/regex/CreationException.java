package com.elrorio.util.regex;

/** Thrown where a regular expression does not compile. */
public class CreationException extends Exception {

    public CreationException(Throwable cause) {
        super(cause);
    }
}
