package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface EnvironmentRequestListener extends EventHandler {

    void onEnvironmentRequest(EnvironmentRequest environmentRequest);
}
