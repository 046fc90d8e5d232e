package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Checks an account that has signed in; it throws to deny the sign-in.
 */
public interface AuthenticationHandler extends Request.RequestHandler {
    boolean handle(LoginAllowedRequest request, EventContext context) throws Request.RequestException;
}
