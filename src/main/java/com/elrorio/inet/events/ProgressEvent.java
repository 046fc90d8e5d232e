package com.elrorio.inet.events;

/**
 * Bytes of a transfer went through: the file and how far.
 */
public class ProgressEvent extends BaseEvent {

    private final String name;

    private final String detail;

    public ProgressEvent(Object source, String name, String detail) {
        super(source);
        this.name = name;
        this.detail = detail;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onProgress(this);
    }
}
