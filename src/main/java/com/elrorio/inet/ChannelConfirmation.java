package com.elrorio.inet;

public class ChannelConfirmation {
    private Object senderChannel;
    private Object initialWindowSize;
    private Object maxPacketSize;

    public Object getMaxPacketSize() {
        return maxPacketSize;
    }

    public Object getInitialWindowSize() {
        return initialWindowSize;
    }

    public Object getSenderChannel() {
        return senderChannel;
    }
}
