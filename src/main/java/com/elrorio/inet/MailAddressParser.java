package com.elrorio.inet;

import java.util.Enumeration;

public class MailAddressParser {
    private Enumeration addresses;
    private Object value;

    public MailAddressParser(Object value) {
        this.value = value;
    }

    public Enumeration getAddresses() {
        return addresses;
    }
}
