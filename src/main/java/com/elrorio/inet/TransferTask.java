package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface TransferTask extends EventHandler {

    void handle(SessionEvent event);
}
