package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * The e-mail service: it tells the domains its settings.
 */
public interface EventContext2 extends EventHandler {
    void writeConfiguration(EmailServiceConfig config);
}
