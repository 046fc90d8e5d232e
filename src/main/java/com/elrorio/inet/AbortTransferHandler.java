package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface AbortTransferHandler extends EventHandler {

    void handleAbortTransfer(AbortTransferEvent event);
}
