package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.event.EventContext;

/**
 * What the web application gets from the server it runs in: the application's event context.
 * The server puts it into the servlet context under {@link #APPLICATION_CONTEXT_KEY}.
 */
public interface WebApplicationContext {
    String APPLICATION_CONTEXT_KEY = WebApplicationContext.class.getName();

    EventContext getApplicationContext();
}
