package com.elrorio.inet.http;

/**
 * Progress of an HTTP transfer.
 */
public class ProgressEvent extends java.util.EventObject {

    private final String name;

    private final long bytes;

    private final int percent;

    public ProgressEvent(Object source, String name, long bytes, int percent) {
        super(source);
        this.name = name;
        this.bytes = bytes;
        this.percent = percent;
    }

    public String getName() {
        return name;
    }

    public long getBytes() {
        return bytes;
    }

}
