package com.elrorio.inet;

public class KeyDelivery {
    private byte[] bytes;
    private String text;
    private Session session;

    public KeyDelivery(Session session, String text, byte[] bytes) {
        this.session = session;
        this.text = text;
        this.bytes = bytes;
    }

    public Object create() {
        return null;
    }

    public Object build() {
        return null;
    }
}
