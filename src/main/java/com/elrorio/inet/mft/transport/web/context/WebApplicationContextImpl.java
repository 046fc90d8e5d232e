package com.elrorio.inet.mft.transport.web.context;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * The web application context of a server application.
 */
public class WebApplicationContextImpl implements WebApplicationContext {
    private final EventContext applicationContext;

    public WebApplicationContextImpl(EventContext applicationContext) {
        Assert.notNull(applicationContext);
        this.applicationContext = applicationContext;
    }

    public EventContext getApplicationContext() {
        return applicationContext;
    }
}
