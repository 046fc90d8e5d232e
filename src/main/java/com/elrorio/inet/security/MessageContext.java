package com.elrorio.inet.security;

public class MessageContext {
    public Object next() {
        return null;
    }
}
