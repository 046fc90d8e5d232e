package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * A header line of a session's protocol that carries an address.
 */
public class AddressHeader extends PendingMessage {
    private final Address address;

    public AddressHeader(Session session, Address address) {
        super(session);
        this.address = address;
    }

    public Address getAddress() {
        return address;
    }

    public String getName() {
        return getClass().getSimpleName();
    }

    public String getParametersString() {
        return String.valueOf(address);
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    /** Handles a {@link AddressHeader}. */
    public interface Handler extends EventHandler {
        void handle(AddressHeader message);
    }
}
