package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A request of a channel's file protocol session, read by the codec its handler attached, with its
 * request id and raw fields.
 */
public class DataBlockRequest extends ByteCommandBase {
    private final byte[] data;

    public DataBlockRequest(Session session, long id, byte[] data) {
        super(session, id);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return String.valueOf(id);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link DataBlockRequest}. */
    public interface Handler extends EventHandler {
        void handle(DataBlockRequest request);
    }
}
