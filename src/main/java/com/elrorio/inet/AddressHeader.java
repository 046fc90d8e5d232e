package com.elrorio.inet;

public class AddressHeader {
    private Object address;

    public Object getAddress() {
        return address;
    }
    private Session session;

    public AddressHeader(Session session, Address address) {
        this.session = session;
        this.address = address;
    }
}
