package com.elrorio.inet;

public class ChannelMessage {
    private Object data;
    private long senderChannel;
    private byte[] bytes;
    private long value3;
    private long value2;
    private long value;
    private String text;
    public int flags;

    public ChannelMessage(String text, long value, long value2, long value3, byte[] bytes) {
        this.text = text;
        this.value = value;
        this.value2 = value2;
        this.value3 = value3;
        this.bytes = bytes;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public Object getData() {
        return data;
    }
}
