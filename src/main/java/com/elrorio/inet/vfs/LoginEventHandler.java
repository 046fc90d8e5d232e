package com.elrorio.inet.vfs;

public interface LoginEventHandler {
    void handleLogin(LoginEvent loginEvent);
}
