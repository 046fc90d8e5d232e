package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The search service: it indexes the files and searches them.
 */
public interface EventRequestHandler extends Request.RequestHandler {

    boolean handle(IndexingRequest request, EventContext context) throws Request.RequestException;

    boolean handle(SearchRequest request, EventContext context) throws Request.RequestException;
}
