package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.resources.ResourceDescriptor;

/**
 * Asks the resource service of a domain for its remote resources.
 */
public class GetResourcesRequest extends AbstractEvent {


    public GetResourcesRequest(EventContext domain) {
        super(domain);
    }

    private ResourceDescriptor[] descriptors = new ResourceDescriptor[0];

    public ResourceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public void setDescriptors(ResourceDescriptor[] descriptors) {
        this.descriptors = descriptors;
        setHandled();
    }

    public GetResourcesRequest fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetResourcesRequest request);
    }
}
