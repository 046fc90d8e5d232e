package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * Raised in a domain when one of its WebDAV remote resources has been deleted.
 */
public class WebDavReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    public WebDavReverseProxyDeletedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain, reverseProxyName, host, port);
    }
}
