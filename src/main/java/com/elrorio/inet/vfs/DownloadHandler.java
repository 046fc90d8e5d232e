package com.elrorio.inet.vfs;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Checks a download before it starts: throws where it refuses.
 */
public interface DownloadHandler extends Request.RequestHandler {
    void handle(DownloadRequest request, EventContext context) throws Request.RequestException;
}
