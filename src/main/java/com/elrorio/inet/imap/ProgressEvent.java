package com.elrorio.inet.imap;

/**
 * Progress of a message download.
 */
public class ProgressEvent extends java.util.EventObject {

    private final int messageIndex;

    private final long current;

    private final long max;

    public ProgressEvent(Object source, int messageIndex, long current, long max) {
        super(source);
        this.messageIndex = messageIndex;
        this.current = current;
        this.max = max;
    }

    public long getCurrent() {
        return current;
    }

    public long getMax() {
        return max;
    }
}
