package com.elrorio.inet;

public abstract class BaseReplyHandler {
    public Integer replyCode;
    public Object context;

    protected com.elrorio.inet.client.Packet buildReply() {
        return null;
    }
}
