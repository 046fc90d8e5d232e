package com.elrorio.inet.mft.management.server;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

/**
 * Asks the licence service whether the edition allows a feature (a service class); it throws
 * where not.
 */
public class LicensedRequest implements Request<LicensedRequestHandler> {

    private final Class feature;

    public LicensedRequest(Class feature) {
        Assert.notNull(feature);
        this.feature = feature;
    }

    public Class getFeature() {
        return feature;
    }

    public boolean accept(LicensedRequestHandler handler, EventContext context) throws RequestException {
        handler.checkAccess(this, context);
        return true;
    }

    public void onNotHandled() throws RequestException {
        throw new RequestNotHandledException(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + feature.getName() + '}';
    }
}
