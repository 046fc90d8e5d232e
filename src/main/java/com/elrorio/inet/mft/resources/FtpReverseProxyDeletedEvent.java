package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.EventContext;

/**
 * Raised in a domain when one of its FTP remote resources has been deleted.
 */
public class FtpReverseProxyDeletedEvent extends ReverseProxyDeletedEvent {

    public FtpReverseProxyDeletedEvent(EventContext domain, String reverseProxyName, String host, int port) {
        super(domain, reverseProxyName, host, port);
    }
}
