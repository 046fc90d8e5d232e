package com.elrorio.inet;

public class SessionKeyMessage extends PendingMessage {
    private byte[] bytes2;
    private byte[] bytes;
    private Session session;

    public SessionKeyMessage(Session session, byte[] bytes, byte[] bytes2) {
        this.session = session;
        this.bytes = bytes;
        this.bytes2 = bytes2;
    }
}
