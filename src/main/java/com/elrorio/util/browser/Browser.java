package com.elrorio.util.browser;

import java.net.URL;

/**
 * A way to show a URL in a web browser of the system.
 */
public interface Browser {

    /**
     * @return whether this browser can be used on this system
     */
    boolean isAvailable();

    /**
     * Shows the URL.
     * @param url the URL to show
     * @throws BrowserException when the browser could not show it
     */
    void display(URL url) throws BrowserException;
}
