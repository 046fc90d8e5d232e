package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the search service to index the files of all domains again.
 */
public class IndexingRequest implements Request<EventRequestHandler> {


    public IndexingRequest() {
    }

    public boolean accept(EventRequestHandler handler, EventContext context) throws RequestException {
        return handler.handle(this, context);
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }
}
