package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

/**
 * A log of a domain: it writes the records replayed into it.
 */
public interface MessageSink extends EventHandler {
    void relayEvent(WrappedEvent event);
}
