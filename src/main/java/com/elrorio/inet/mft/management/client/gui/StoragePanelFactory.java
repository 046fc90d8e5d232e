package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editor of the database data store service. */
public final class StoragePanelFactory implements PanelRequestHandler, ClassEventHandler {

    private final EventContext context;

    public StoragePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof DBStoreServiceDescriptor) {
            builder.setPanel(new DbStoreServicePanel(context, (DBStoreServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (DatastoreServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new DbStoreServicePanel(context));
        }
    }
}
