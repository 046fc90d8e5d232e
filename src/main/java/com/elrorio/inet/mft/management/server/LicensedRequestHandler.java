package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The licence service: it tells whether the edition allows a feature.
 */
public interface LicensedRequestHandler extends Request.RequestHandler {
    void checkAccess(LicensedRequest request, EventContext context) throws Request.RequestException;
}
