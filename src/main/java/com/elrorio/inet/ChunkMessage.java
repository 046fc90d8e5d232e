package com.elrorio.inet;

public class ChunkMessage {
    private byte[] bytes;
    private Object value;

    public ChunkMessage(Object value, byte[] bytes) {
        this.value = value;
        this.bytes = bytes;
    }
}
