package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the resource service of a domain to add (or replace) a remote resource.
 */
public class AddResourceRequest extends AbstractEvent {

    private final ResourceDescriptor descriptor;

    public AddResourceRequest(EventContext domain, ResourceDescriptor descriptor) {
        super(domain);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public AddResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(AddResourceRequest request);
    }
}
