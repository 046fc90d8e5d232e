package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;
import com.elrorio.util.event.PermissionRequest;

/**
 * Asks the licence service whether the edition allows a kind of service (it denies where not).
 */
public class ServicePermissionCheck extends PermissionRequest {

    private final ServiceDescriptor descriptor;

    public ServicePermissionCheck(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServicePermissionCheck check() throws PermissionException {
        iterateHandlers();
        assertNotDenied();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(ServicePermissionCheck event);
    }
}
