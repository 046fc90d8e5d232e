package com.elrorio.inet;

import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.util.event.EventContext;

public interface LoginRequestHandler {
    void authenticate(Credentials credentials);

    boolean handle(LoginRequest loginRequest, EventContext eventContext);

    void bindEvents();

    void unbindEvents();

    boolean isStarted();

    void dispose();
}
