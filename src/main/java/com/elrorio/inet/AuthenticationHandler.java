package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A sign-in service: checks the credentials of an {@link AuthenticationRequest} and gives it the
 * account, its group and its file system.
 */
public interface AuthenticationHandler extends Request.RequestHandler {

    /**
     * @return whether the request was handled
     */
    boolean handle(AuthenticationRequest request, EventContext context) throws Request.RequestException;
}
