package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Takes the time access rules of a domain (the management client sends them on, the server's
 * time access factory applies them).
 */
public interface TransferQueue extends Request.RequestHandler {
    void handle(SetTimeAccessRequest request, EventContext context) throws Request.RequestException;
}
