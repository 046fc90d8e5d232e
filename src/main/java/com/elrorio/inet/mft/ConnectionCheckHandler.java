package com.elrorio.inet.mft;

import com.elrorio.util.event.EventHandler;

public interface ConnectionCheckHandler extends EventHandler {
    void checkConnection(ThrowableEvent event);
}
