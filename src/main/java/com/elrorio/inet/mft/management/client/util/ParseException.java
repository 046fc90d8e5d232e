package com.elrorio.inet.mft.management.client.util;

/** A line of an accounts file that cannot be read. */
public class ParseException extends Exception {

    public ParseException(String message) {
        super(message);
    }

    public ParseException(Throwable cause) {
        super(cause);
    }
}
