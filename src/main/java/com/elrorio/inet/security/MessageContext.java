package com.elrorio.inet.security;

import com.elrorio.inet.expect.DataWriter2;

public class MessageContext {
    public DataWriter2 next() {
        return null;
    }
}
