package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface Identifiable2 extends EventHandler {

    void handlePasswordRequest(NamedRequest2 event);
}
