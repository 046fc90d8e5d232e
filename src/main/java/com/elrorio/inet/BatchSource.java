package com.elrorio.inet;

/**
 * Something a handle of a channel's file protocol session stands for (an open file, a directory
 * listing): it belongs to the session and is ended with {@link #close()} or {@link #finish()}.
 */
public abstract class BatchSource {
    protected final Session session;

    public BatchSource(Session session) {
        this.session = session;
    }

    /** Releases what the source holds. */
    public void close() {
    }

    /** Ends the source after its last batch. */
    public void finish() {
    }
}
