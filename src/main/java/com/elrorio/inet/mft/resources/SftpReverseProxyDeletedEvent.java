package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * Raised in a domain when one of its SFTP remote resources has been deleted.
 */
public class SftpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    public SftpReverseProxyDeletedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain, reverseProxyName, host, port);
    }
}
