package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles an {@link EncodedDataCommand}. */
public interface BindEventHandler extends EventHandler {
    void handleFileInfo(EncodedDataCommand request);
}
