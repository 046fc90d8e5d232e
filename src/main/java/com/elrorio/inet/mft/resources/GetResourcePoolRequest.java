package com.elrorio.inet.mft.resources;

import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourcePool;

/**
 * Asks the resource service of a domain for the pool of its open remote resources.
 */
public class GetResourcePoolRequest extends AbstractEvent {


    public GetResourcePoolRequest(EventContext context) {
        super(context);
    }

    private ResourcePool pool;

    public ResourcePool getPool() {
        return pool;
    }

    public void setPool(ResourcePool pool) {
        this.pool = pool;
        setHandled();
    }

    public GetResourcePoolRequest fire() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetResourcePoolRequest request);
    }
}
