package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface ContextHandler extends EventHandler {

    void forwardRequest(ContextRequest event);
}
