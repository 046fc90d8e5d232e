package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * A data store of a domain: it looks groups up by name.
 */
public interface GroupRequestHandler extends Request.RequestHandler {
    boolean handleGroupRequest(GroupRequest request, EventContext context) throws Request.RequestException;
}
