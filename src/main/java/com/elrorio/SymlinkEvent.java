package com.elrorio;

/**
 * A file a session transferred: its name, the remote directory (target), its size and the time the client gives with it.
 */
public class SymlinkEvent extends BaseEvent {
    private final String name;
    private final String target;
    private final long size;
    private final long time;

    public SymlinkEvent(Object source, String name, String target, long size, long time) {
        super(source);
        this.name = name;
        this.target = target;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public String getTarget() {
        return target;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
