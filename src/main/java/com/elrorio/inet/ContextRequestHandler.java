package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Checks a connection's peer (address, port) before the session goes on.
 */
public interface ContextRequestHandler extends Request.RequestHandler {

    void handle(NamedRequest request, EventContext context) throws Request.RequestException;
}
