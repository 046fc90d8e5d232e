package com.elrorio;

/**
 * A session's use of a quota: what, its state and the amount.
 */
public class QuotaEvent extends BaseEvent {
    private final String name;
    private final String state;
    private final long amount;

    public QuotaEvent(Object source, String name, String state, long amount) {
        super(source);
        this.name = name;
        this.state = state;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
