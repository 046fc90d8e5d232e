package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * Marks a server-wide service that follows the domains.
 */
public interface ServiceLifecycle extends EventHandler {
}
