package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Channel {
    private Object foreignId;
    private long recipientId;
    private long recipientChannel;
    private Transport transport;
    private ChannelParameters channelParameters;

    public Channel(ChannelParameters channelParameters, Transport transport) {
        this.channelParameters = channelParameters;
        this.transport = transport;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public void send(Object value) {
    }

    public long getRecipientId() {
        return recipientId;
    }

    public Object getForeignId() {
        return foreignId;
    }
    private boolean closed;
    private OutputStream outputStream;
    private InputStream inputStream;
    private Object config;

    public Object getConfig() {
        return config;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
    }

    public boolean isClosed() {
        return closed;
    }
}
