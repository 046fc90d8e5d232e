package com.elrorio.inet.events;

/**
 * The client's current directory changed.
 */
public class DirectoryChangeEvent extends BaseEvent {

    private final String name;

    public DirectoryChangeEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onDirectoryChange(this);
    }
}
