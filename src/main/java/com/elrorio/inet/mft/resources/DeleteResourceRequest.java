package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the resource service of a domain to delete a remote resource.
 */
public class DeleteResourceRequest extends AbstractEvent {

    private final String resourceName;

    public DeleteResourceRequest(EventContext domain, String resourceName) {
        super(domain);
        this.resourceName = resourceName;
    }

    public String getResourceName() {
        return resourceName;
    }

    @Override
    public void setHandled() {
        super.setHandled();
    }

    public DeleteResourceRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(DeleteResourceRequest request);
    }
}
