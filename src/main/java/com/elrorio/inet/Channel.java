package com.elrorio.inet;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Channel {
    private long foreignId;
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

    /** Sends a message of the channel through the connection's transport. */
    public void sendRequest(ByteRecordBase message) throws java.io.IOException {
        transport.send(message);
    }

    public long getRecipientId() {
        return recipientId;
    }

    public long getForeignId() {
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
