package com.elrorio.util.browser;

/**
 * Thrown when a {@link BrowserFactory} finds no browser to create.
 */
public class CreationException extends Exception {

    public CreationException(String message) {
        super(message);
    }
}
