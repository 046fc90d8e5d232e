/*
 * An immutable request carrying a name, a timeout and a secure flag, which is dispatched to a
 * ContextRequestHandler together with an event context.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public class NamedRequest implements Request<ContextRequestHandler> {
    private final String name;
    /**
     * Stored without a check, so zero or negative values pass through unchanged.
     */
    private final int timeout;
    private final boolean secure;

    public NamedRequest(final String name, final int timeout, final boolean secure) {
        Assert.notNull(name);
        this.name = name;

        this.timeout = timeout;

        this.secure = secure;
    }

    public boolean accept(final ContextRequestHandler handler, final EventContext context) throws Request.RequestException {
        // Passes itself to the handler and returns false whatever the handler did.
        handler.handle(this, context);
        return false;
    }

    public void onNotHandled() throws Request.RequestException {
    }

    public String getName() {
        return name;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isSecure() {
        return secure;
    }
}
