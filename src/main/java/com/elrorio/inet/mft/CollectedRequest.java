/*
 * Request whose handlers contribute ServiceLookupResult items: dispatch runs iterateHandlers, each
 * handler's handle may call addItem, and getItems then reads the gathered set.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.Assert;
import com.elrorio.util.CollectionTools;
import com.elrorio.util.event.AbstractRequest;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

import java.util.Set;

public class CollectedRequest extends AbstractRequest {

    /**
     * A set, so an item equal to one already added is dropped.
     */
    private final Set<ServiceLookupResult> items = CollectionTools.newLinkedSet();

    public CollectedRequest(EventContext ctx) {
        super(ctx);
    }

    public ServiceLookupResult[] getItems() {
        // Copies the items into a new array on each call; changing that array leaves the set
        // untouched.
        return items.toArray(new ServiceLookupResult[items.size()]);
    }

    public void addItem(ServiceLookupResult item) {
        Assert.notNull(item);
        items.add(item);
    }

    public CollectedRequest dispatch() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RequestHandler) handler).handle(this);
    }
}
