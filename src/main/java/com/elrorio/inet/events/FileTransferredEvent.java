package com.elrorio.inet.events;

/**
 * A file was transferred: its name, its bytes and the milliseconds it took.
 */
public class FileTransferredEvent extends BaseEvent {

    private final String name;

    private final long size;

    private final long time;

    public FileTransferredEvent(Object source, String name, long size, long time) {
        super(source);
        this.name = name;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onFileTransferred(this);
    }
}
