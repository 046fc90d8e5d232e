/*
 * Event holding a first and a second string next to its source; handle calls the DualValueEvent
 * overload of the visitor, and a null visitor is ignored.
 */
package com.elrorio;

public class DualValueEvent extends BaseEvent {
    private String first;
    private String second;

    public DualValueEvent(Object object, String first, String second) {
        super(object);
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    @Override
    public void handle(EventVisitor visitor) {
        if (visitor != null) {
            visitor.visit(this);
        }
    }
}
