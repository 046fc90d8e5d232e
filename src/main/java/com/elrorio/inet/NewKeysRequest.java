package com.elrorio.inet;

public class NewKeysRequest {
    private HashKeyDeriver hashKeyDeriver;
    private byte[] bytes2;
    private byte[] bytes;
    private Session session;

    public NewKeysRequest(Session session, byte[] bytes, byte[] bytes2, HashKeyDeriver hashKeyDeriver) {
        this.session = session;
        this.bytes = bytes;
        this.bytes2 = bytes2;
        this.hashKeyDeriver = hashKeyDeriver;
    }

    public void execute() {
    }
}
