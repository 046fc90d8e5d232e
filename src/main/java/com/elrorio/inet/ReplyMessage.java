package com.elrorio.inet;

public class ReplyMessage extends com.elrorio.inet.client.Packet {
    private MessageBuilder messageBuilder;
    private Object value;

    public ReplyMessage(Object value, MessageBuilder messageBuilder) {
        this.value = value;
        this.messageBuilder = messageBuilder;
    }
}
