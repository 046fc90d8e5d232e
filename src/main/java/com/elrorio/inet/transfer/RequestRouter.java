package com.elrorio.inet.transfer;

import com.elrorio.inet.RequestProcessor;
import com.elrorio.inet.Resource2;
import com.elrorio.util.Assert;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the {@link RequestProcessor} for each message a {@link DirectoryDownload} receives, by the
 * message's class.
 */
public final class RequestRouter {

    private final Map processors = new HashMap();

    public RequestRouter(RequestProcessor[] processors) {
        Assert.notNull(processors);
        for (int i = 0; i < processors.length; i++) {
            this.processors.put(processors[i].getMessageClass(), processors[i]);
        }
    }

    /** @return the processor of the message's class, null where there is none */
    public RequestProcessor route(Resource2 resource) {
        return (RequestProcessor) processors.get(resource.getClass());
    }
}
