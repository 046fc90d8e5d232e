package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Checks an upload before it starts: throws where it refuses.
 */
public interface UploadEventHandler extends Request.RequestHandler {
    void handle(UploadEvent request, EventContext context) throws Request.RequestException;
}
