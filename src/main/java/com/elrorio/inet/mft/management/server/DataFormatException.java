package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * The e-mail service: it tells its settings.
 */
public interface DataFormatException extends EventHandler {
    void writeSettings(EmailSettingsRequest request);
}
