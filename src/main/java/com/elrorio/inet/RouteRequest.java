package com.elrorio.inet;

public class RouteRequest {
    private int channelId;
    private int value;
    private Session session;

    public RouteRequest(Session session, int value) {
        this.session = session;
        this.value = value;
    }

    public Session getSession() {
        return session;
    }

    public int getChannelId() {
        return channelId;
    }
}
