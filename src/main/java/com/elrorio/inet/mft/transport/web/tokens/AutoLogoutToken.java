package com.elrorio.inet.mft.transport.web.tokens;

/**
 * The idle time after which the web pages log their user out, and the time the user is given to
 * cancel that logout, in the units the domain configures them.
 */
public class AutoLogoutToken implements Token {
    private final long timeout;
    private final long cancelTimeout;

    public AutoLogoutToken(long timeout, long cancelTimeout) {
        this.timeout = timeout;
        this.cancelTimeout = cancelTimeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public long getCancelTimeout() {
        return cancelTimeout;
    }
}
