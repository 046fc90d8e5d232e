package com.elrorio;

/**
 * Carries two strings from a source through BaseEvent's visitor dispatch. handle ignores a null
 * visitor.
 */
public class StringPairEvent extends BaseEvent {

    private String first;
    private String second;

    public StringPairEvent(Object source, String first, String second) {
        super(source);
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
    public void handle(EventVisitor v) {
        // With a null visitor the event is dropped without error.
        if (v != null) {
            v.visit(this);
        }
    }
}
