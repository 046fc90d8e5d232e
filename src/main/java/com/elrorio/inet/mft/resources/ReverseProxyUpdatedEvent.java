package com.elrorio.inet.mft.resources;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when one of its remote resources (reverse proxies) has been stored.
 */
public class ReverseProxyUpdatedEvent extends AbstractDomainEvent {

    private final String reverseProxyName;
    private final String host;
    private final int port;

    public ReverseProxyUpdatedEvent(EventContext domain, String reverseProxyName, String host, int port) {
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

    public ReverseProxyUpdatedEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ReverseProxyUpdatedEvent event);
    }

    /** A flag the obfuscator left, read in dead-branch checks. */
    public static boolean branchFlag;
}
