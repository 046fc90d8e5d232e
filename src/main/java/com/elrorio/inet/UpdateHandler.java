package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Takes the result of a key exchange (shared secret, exchange hash, key derivation). */
public interface UpdateHandler extends EventHandler {
    void onUpdate(UpdateMessage message);
}
