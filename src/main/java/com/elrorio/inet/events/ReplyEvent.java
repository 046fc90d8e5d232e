package com.elrorio.inet.events;

/**
 * A reply the server sent.
 */
public class ReplyEvent extends BaseEvent {

    private final String detail;

    public ReplyEvent(Object source, String detail) {
        super(source);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onReply(this);
    }
}
