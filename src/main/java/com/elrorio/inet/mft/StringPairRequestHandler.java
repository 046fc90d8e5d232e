package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Runs a trigger of a domain (the names of the domain and of the trigger make the pair).
 */
public interface StringPairRequestHandler extends Request.RequestHandler {
    boolean handle(StringPairRequest request, EventContext context) throws Request.RequestException;
}
