package com.elrorio.inet;

public class AddressHeader extends PendingMessage {
    private Address address;

    public Address getAddress() {
        return address;
    }
    private Session session;

    public AddressHeader(Session session, Address address) {
        this.session = session;
        this.address = address;
    }
}
