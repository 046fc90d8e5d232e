package com.elrorio.inet.mft.common;

import com.elrorio.util.event.EventHandler;

/**
 * Marks a handler of a domain's events.
 */
public interface DomainEventListener2 extends EventHandler {
}
