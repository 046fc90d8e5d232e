package com.elrorio;

/**
 * A session's use of a quota: what, its state and the amount (no listener reads them).
 */
public class QuotaEvent extends BaseEvent {

    public QuotaEvent(Object source, String name, String state, long amount) {
        super(source);
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
