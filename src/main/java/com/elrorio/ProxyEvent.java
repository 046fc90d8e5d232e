package com.elrorio;

/**
 * A reply of the server, with the time it was asked and answered and its type.
 */
public class ProxyEvent extends BaseEvent {
    private final String first;
    private final String second;
    private final long startTime;
    private final long endTime;
    private final int type;

    public ProxyEvent(Object source, String first, String second, long startTime, long endTime, int type) {
        super(source);
        this.first = first;
        this.second = second;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getType() {
        return type;
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
