package com.elrorio.util.browser;

/**
 * Thrown when a {@link Browser} could not show a URL.
 */
public class BrowserException extends Exception {

    public BrowserException(Throwable cause) {
        super(cause);
    }
}
