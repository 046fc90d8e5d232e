package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.UrlRequestEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * The web server: it makes the download links of the files sent by e-mail.
 */
public interface WebConfigurationAware extends Request.RequestHandler {
    boolean handle(UrlRequestEvent request, EventContext context) throws Request.RequestException;
}
