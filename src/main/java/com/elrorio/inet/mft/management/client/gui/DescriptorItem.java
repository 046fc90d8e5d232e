package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.resources.ResourceDescriptor;

/** A remote resource as the resources table shows it. */
public final class DescriptorItem {

    private final ResourceDescriptor descriptor;
    private final Object[] values;

    /**
     * @param values the six cells of the row: name, type, host, port, user and path
     */
    public DescriptorItem(ResourceDescriptor descriptor, Object[] values) {
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.values = values;
    }

    public ResourceDescriptor getDescriptor() {
        return descriptor;
    }

    public Object getFirstValue() {
        return values[0];
    }

    public Object getSecondValue() {
        return values[1];
    }

    public Object getThirdValue() {
        return values[2];
    }

    public Object getFourthValue() {
        return values[3];
    }

    public Object getFifthValue() {
        return values[4];
    }

    public Object getSixthValue() {
        return values[5];
    }
}
