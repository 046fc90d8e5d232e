package com.elrorio.inet.protocol;

import com.elrorio.inet.PendingMessage;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * A reply of a text protocol's server: a three-digit code and a text of one or more lines.
 */
public final class Reply extends PendingMessage {

    private final int code;
    private final String text;

    public Reply(Session session, int code, String text) {
        super(session);
        Assert.notNull(text);
        this.code = code;
        this.text = text;
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return Integer.toString(code);
    }

    public String getParametersString() {
        return text;
    }

    protected void accept(EventHandler handler) {
    }
}
