package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.resources.ResourceDescriptor;

/** Lists the remote resources of a domain. */
final class ResourceLister {

    private final EventContext context;
    private final String domain;
    private ResourceDescriptor[] descriptors = new ResourceDescriptor[0];

    public ResourceLister(EventContext context, String domain) {
        Assert.notNull(context);
        this.context = context;
        Assert.notNull(domain);
        this.domain = domain;
    }

    /** Loads the remote resources the resource service of the domain holds. */
    public ResourceLister load() {
        try {
            for (DomainDescriptor descriptor : new DomainListTask(context).load().getDomains()) {
                if (!descriptor.getName().equals(domain)) continue;
                ResourceServiceDescriptor service = (ResourceServiceDescriptor) descriptor.findServiceDescriptor(ResourceServiceDescriptor.class);
                if (service != null && service.getDescriptors() != null) descriptors = service.getDescriptors();
            }
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
        return this;
    }

    public ResourceDescriptor[] getDescriptors() {
        return descriptors;
    }

    public String[] getNames() {
        String[] names = new String[descriptors.length];
        for (int i = 0; i < names.length; i++) names[i] = descriptors[i].getName();
        return names;
    }
}
