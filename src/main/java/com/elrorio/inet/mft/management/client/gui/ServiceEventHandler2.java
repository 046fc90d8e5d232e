package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DatastoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/**
 * Registers itself on the EventContext for ServiceDetailsBuilder requests and ClassEvent events
 * and answers both with a FileStoreServicePanel. A details request gets a panel bound to its
 * descriptor only when that descriptor is a FileStoreServiceDescriptor; other descriptors get no
 * panel from this handler. A class event gets an unbound panel only for the
 * DatastoreServiceDescriptor type.
 */
public class ServiceEventHandler2 implements PanelRequestHandler, ClassEventHandler
{
    private final EventContext context;
    public static int suppressFlag;

    public ServiceEventHandler2(EventContext context)
    {
        Assert.notNull(context);
        this.context = context;
        this.context.bind(ServiceDetailsBuilder.class, this);
        this.context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder request)
    {
        ServiceDescriptor serviceDescriptor = request.getDescriptor();
        if (serviceDescriptor instanceof FileStoreServiceDescriptor)
        {
            request.setPanel(new FileStoreServicePanel(context, (FileStoreServiceDescriptor) serviceDescriptor));
        }
    }

    public void handle(ClassEvent event)
    {
        Class cls = event.getType();
        // equals rather than isAssignableFrom, so subclasses of DatastoreServiceDescriptor are not
        // matched.
        if (DatastoreServiceDescriptor.class.equals(cls))
        {
            event.addHandler(new FileStoreServicePanel(context));
        }
    }
}
