package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.resources.ResourceDescriptor;

/** Asks the resource client of a descriptor for its table row. */
public final class DescriptorItemBuilder extends AbstractEvent {

    private final ResourceDescriptor descriptor;
    private DescriptorItem item;

    public DescriptorItemBuilder(EventContext context, ResourceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public DescriptorItem getItem() {
        return item;
    }

    public void setItem(DescriptorItem item) {
        Assert.notNull(item);
        this.item = item;
        setHandled();
    }

    public DescriptorItemBuilder execute() throws HandleException {
        iterateHandlers();
        assertHandled();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((DescriptorItemBuilderHandler) handler).onDescriptorItem(this);
    }
}
