package com.elrorio.inet;

public class ReplyMessage extends com.elrorio.inet.client.Packet {
    private MessageBuilder messageBuilder;
    private Object value;

    public ReplyMessage(Object value, MessageBuilder messageBuilder) {
        super(101);
        this.value = value;
        this.messageBuilder = messageBuilder;
    }
}
