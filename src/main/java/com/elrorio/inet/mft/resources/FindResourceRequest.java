package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Looks a remote resource of a domain up by name.
 */
public class FindResourceRequest extends AbstractEvent {

    private final String name;

    public FindResourceRequest(EventContext context, String name) {
        super(context);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    private ResourceDescriptor resourceDescriptor;

    /** @return the resource, or null where the domain has none of the name */
    public ResourceDescriptor getResourceDescriptor() {
        return resourceDescriptor;
    }

    public void setResourceDescriptor(ResourceDescriptor resourceDescriptor) {
        this.resourceDescriptor = resourceDescriptor;
        setHandled();
    }

    public FindResourceRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(FindResourceRequest request);
    }
}
