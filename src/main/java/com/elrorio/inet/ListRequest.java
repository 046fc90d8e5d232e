package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The request for a file's attributes (SFTP STAT): its request id and path.
 */
public class ListRequest extends ByteCommandBase {
    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final String path;

    public ListRequest(Session session, long requestId, String path) {
        super(session, requestId);
        this.path = path;
    }

    public long getRequestId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return id + " " + path;
    }

    protected void accept(EventHandler handler) {
        ((RequestHandler) handler).handleListRequest(this);
    }
}
