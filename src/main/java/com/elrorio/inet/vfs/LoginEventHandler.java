package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventHandler;

public interface LoginEventHandler extends EventHandler {

    void handleLogin(LoginEvent loginEvent);
}
