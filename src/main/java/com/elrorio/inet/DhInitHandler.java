package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles the client's Diffie-Hellman init message. */
public interface DhInitHandler extends EventHandler {
    void handle(DhInitMessage message);
}
