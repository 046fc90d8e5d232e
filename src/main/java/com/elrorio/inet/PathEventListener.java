package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/** Handles {@link PathEvent}. */
public interface PathEventListener extends EventHandler {
    void onFileInfo(PathEvent event);
}
