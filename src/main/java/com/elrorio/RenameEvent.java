package com.elrorio;

/**
 * A remote file renamed.
 */
public class RenameEvent extends BaseEvent {

    public RenameEvent(Object source) {
        super(source);
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
