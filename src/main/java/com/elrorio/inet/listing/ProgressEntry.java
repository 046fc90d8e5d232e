package com.elrorio.inet.listing;

/**
 * Bytes of a transfer went through: the remote and the local file's names, the direction, the bytes so far and in all.
 */
public class ProgressEntry extends ListingItem {

    private final String first;

    private final String second;

    private final int mode;

    private final long current;

    private final long total;

    public ProgressEntry(Object source, String first, String second, int mode, long current, long total) {
        super(source);
        this.first = first;
        this.second = second;
        this.mode = mode;
        this.current = current;
        this.total = total;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public int getMode() {
        return mode;
    }

    public long getTotal() {
        return total;
    }

    public long getCurrent() {
        return current;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.onProgress(this);
    }
}
