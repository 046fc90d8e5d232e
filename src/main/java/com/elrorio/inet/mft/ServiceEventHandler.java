package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Takes the upload limits of a domain (the management client sends them on, the server's
 * upload limit factory applies them).
 */
public interface ServiceEventHandler extends Request.RequestHandler {
    void handle(ServiceChangeRequest request, EventContext context) throws Request.RequestException;
}
