package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/** Answers a {@link ValueRequest}. */
public interface ValueRequestHandler extends Request.RequestHandler {
    void handle(ValueRequest request, EventContext context) throws Request.RequestException;
}
