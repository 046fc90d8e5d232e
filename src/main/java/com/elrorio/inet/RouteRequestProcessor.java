package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/** Takes a channel's file protocol session for the protocol version asked for. */
public interface RouteRequestProcessor extends Request.RequestHandler {
    /** @return whether it took the session */
    boolean process(RouteRequest request, EventContext context) throws Request.RequestException;
}
