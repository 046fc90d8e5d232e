package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * The read request of a channel's file protocol session: its request id, the file's handle, and
 * the offset and length to read.
 */
public class DataBlockRequest extends ByteCommandBase {
    private final byte[] data;
    private final long offset;
    private final int length;

    public DataBlockRequest(Session session, long id, byte[] data, long offset, int length) {
        super(session, id);
        this.data = data;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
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
