package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The write request of a channel's file protocol session: its request id, the file's handle, the
 * offset to write at and the data.
 */
public class DataWriteRequest extends ByteCommandBase {
    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public DataWriteRequest(Session session, long id, byte[] handle, long offset, byte[] data) {
        super(session, id);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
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

    /** Handles a {@link DataWriteRequest}. */
    public interface Handler extends EventHandler {
        void handle(DataWriteRequest request);
    }
}
