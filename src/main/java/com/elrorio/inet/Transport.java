package com.elrorio.inet;

public abstract class Transport {
    private LogOptions logOptions;
    private ProxyConnector proxyConnector;
    public Object handler;
    public Object options;

    public Transport(ProxyConnector proxyConnector, LogOptions logOptions) {
        this.proxyConnector = proxyConnector;
        this.logOptions = logOptions;
    }

    public DataPacket request(String text, boolean flag, byte[] bytes) {
        return null;
    }

    public long nextChannelId() {
        return 0;
    }

    public ChannelConfirmation openChannel(ChannelMessage channelMessage) {
        return null;
    }

    public void register(String text, SessionRegistry sessionRegistry) {
    }

    public void start() {
    }
}
