package com.elrorio.inet;

public class DhReplyMessage {
    private byte[] bytes3;
    private byte[] bytes2;
    private byte[] bytes;
    private Session session;

    public DhReplyMessage(Session session, byte[] bytes, byte[] bytes2, byte[] bytes3) {
        this.session = session;
        this.bytes = bytes;
        this.bytes2 = bytes2;
        this.bytes3 = bytes3;
    }

    public void send() {
    }
}
