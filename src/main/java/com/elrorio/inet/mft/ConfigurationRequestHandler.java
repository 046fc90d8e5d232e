package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The search service: it tells and takes its settings.
 */
public interface ConfigurationRequestHandler extends Request.RequestHandler {

    boolean handle(ConfigurationQuery query, EventContext context) throws Request.RequestException;

    boolean handle(ConfigurationUpdateRequest request, EventContext context) throws Request.RequestException;
}
