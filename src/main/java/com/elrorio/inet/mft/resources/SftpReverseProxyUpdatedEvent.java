package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * Raised in a domain when one of its SFTP remote resources has been stored.
 */
public class SftpReverseProxyUpdatedEvent extends ReverseProxyUpdatedEvent {

    public SftpReverseProxyUpdatedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain, reverseProxyName, host, port);
    }
}
