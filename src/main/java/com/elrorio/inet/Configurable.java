package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Configurable extends EventHandler {

    void handleTokenRequest(UppercaseParameterizedCommand event);
}
