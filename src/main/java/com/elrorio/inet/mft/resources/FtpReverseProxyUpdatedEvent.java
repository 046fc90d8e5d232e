package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * Raised in a domain when one of its FTP remote resources has been stored.
 */
public class FtpReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    public FtpReverseProxyUpdatedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain, reverseProxyName, host, port);
    }
}
