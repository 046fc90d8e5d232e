package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class RangeRequest extends PendingMessage {

    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String path;
    private final Long begin;
    private final Long end;

    public RangeRequest(Session session, String path, Long begin, Long end) {
        super(session);
        Assert.notNull(path);
        this.path = path;
        this.begin = begin;
        this.end = end;
    }

    public String getPath() {
        return path;
    }

    public Long getBegin() {
        return begin;
    }

    public Long getEnd() {
        return end;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return path + " " + String.valueOf(begin) + " " + String.valueOf(end);
    }

    public void setHandled() {
        super.setHandled();
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link RangeRequest}. */
    public interface Handler extends EventHandler {
        void handle(RangeRequest message);
    }
}
