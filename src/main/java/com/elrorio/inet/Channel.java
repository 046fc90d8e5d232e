package com.elrorio.inet;

public abstract class Channel {
    private Object foreignId;
    private Object recipientId;
    private Object recipientChannel;
    private Transport transport;
    private ChannelParameters channelParameters;

    public Channel(ChannelParameters channelParameters, Transport transport) {
        this.channelParameters = channelParameters;
        this.transport = transport;
    }

    public Object getRecipientChannel() {
        return recipientChannel;
    }

    public void send(Object value) {
    }

    public Object getRecipientId() {
        return recipientId;
    }

    public Object getForeignId() {
        return foreignId;
    }
}
