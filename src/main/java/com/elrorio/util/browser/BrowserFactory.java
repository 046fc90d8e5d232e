package com.elrorio.util.browser;

/**
 * Creates the {@link Browser} to use on this system.
 */
public interface BrowserFactory {

    /**
     * @return a browser that is available on this system
     * @throws CreationException when none is
     */
    Browser create() throws CreationException;
}
