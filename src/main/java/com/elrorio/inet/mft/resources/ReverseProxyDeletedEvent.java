package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when one of its remote resources (reverse proxies) has been deleted.
 */
public class ReverseProxyDeletedEvent extends AbstractDomainEvent {

    private final String reverseProxyName;
    private final String host;
    private final int port;

    public ReverseProxyDeletedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain);
        this.reverseProxyName = reverseProxyName;
        this.host = host;
        this.port = port;
    }

    public String getReverseProxyName() {
        return reverseProxyName;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ReverseProxyDeletedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReverseProxyDeletedEvent event);
    }
}
