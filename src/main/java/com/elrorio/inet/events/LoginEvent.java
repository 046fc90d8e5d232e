package com.elrorio.inet.events;

/**
 * The client signed in as a user.
 */
public class LoginEvent extends BaseEvent {

    private final String name;

    public LoginEvent(Object source, String name) {
        super(source);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public void accept(EventVisitor listener) {
        listener.onLogin(this);
    }
}
