package com.elrorio;

/**
 * A position reached in a listing.
 */
public class IndexEvent extends BaseEvent {

    public IndexEvent(Object source) {
        super(source);
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
