package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public interface PasswordRequestHandler extends EventHandler {

    void handlePasswordRequest(PathRequest event);
}
