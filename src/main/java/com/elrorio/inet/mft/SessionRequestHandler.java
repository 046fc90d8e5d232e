package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The licence service: it tells whether the edition allows file search.
 */
public interface SessionRequestHandler extends Request.RequestHandler {
    boolean checkSessionAllowed(SearchPermissionRequest request, EventContext context) throws Request.RequestException;
}
