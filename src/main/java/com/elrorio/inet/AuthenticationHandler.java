package com.elrorio.inet;

import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.util.event.EventContext;

public interface AuthenticationHandler extends ServiceHandler {
    void addMethod(String text, ServiceHandler serviceHandler);

    void authenticate(Credentials credentials);

    boolean handle(AuthenticationRequest authenticationRequest, EventContext eventContext);
}
