package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the licence service whether file search may be used; it throws where not.
 */
public class SearchPermissionRequest implements Request<SessionRequestHandler> {

    public boolean accept(SessionRequestHandler handler, EventContext context) throws RequestException {
        return handler.checkSessionAllowed(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
