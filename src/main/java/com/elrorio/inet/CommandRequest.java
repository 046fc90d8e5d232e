package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The request that closes a handle (SFTP CLOSE): its request id and the handle.
 */
public class CommandRequest extends ByteCommandBase {
    // The message's name, hidden like those of the other messages.
    private static final String NAME = "";

    private final byte[] handle;

    public CommandRequest(Session session, long id, byte[] handle) {
        super(session, id);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public String getName() {
        return NAME;
    }

    public String getParametersString() {
        return String.valueOf(id);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link CommandRequest}. */
    public interface Handler extends EventHandler {
        void handle(CommandRequest request);
    }
}
