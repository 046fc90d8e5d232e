package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * The e-mail service: it resolves the texts of the e-mails the server sends.
 */
public interface ResolvePropertyListener extends EventHandler {
    void resolveProperty(ResolvePropertyEvent event);
}
