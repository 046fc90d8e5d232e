package com.elrorio.inet.mft.management.server;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the licence service whether the edition allows client certificates (it denies where not).
 */
public class FeatureRequest extends PermissionRequest {


    public FeatureRequest(EventContext context) {
        super(context);
    }

    public FeatureRequest perform() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((FeatureRequestHandler) handler).checkFeatureAllowed(this);
    }
}
