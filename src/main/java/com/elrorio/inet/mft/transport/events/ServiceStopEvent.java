package com.elrorio.inet.mft.transport.events;

import com.elrorio.inet.mft.common.AbstractDomainEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Raised in a domain when one of its transports has stopped.
 */
public class ServiceStopEvent extends AbstractDomainEvent {

    private final String service;
    private final String serverIP;
    private final int serverPort;

    public ServiceStopEvent(EventContext domain, String service, String serverIP, int serverPort) {
        super(domain);
        this.service = service;
        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    public String getService() {
        return service;
    }

    public String getServerIP() {
        return serverIP;
    }

    public int getServerPort() {
        return serverPort;
    }

    public ServiceStopEvent fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServiceStopEvent event);
    }
}
