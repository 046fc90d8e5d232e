package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * Raised in a domain when one of its WebDAV remote resources has been stored.
 */
public class WebDavReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    public WebDavReverseProxyUpdatedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain, reverseProxyName, host, port);
    }
}
