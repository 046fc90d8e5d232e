package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventHandler;

/**
 * Marks the services that follow the domains attached.
 */
public interface AttachEventHandler extends EventHandler {
}
