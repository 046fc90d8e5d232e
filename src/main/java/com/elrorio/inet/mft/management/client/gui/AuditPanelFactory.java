package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DBLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.FileLogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LogServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editors of the log services: to files and to a database. */
public final class AuditPanelFactory implements PanelRequestHandler, ClassEventHandler {

    private final EventContext context;

    public AuditPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof FileLogServiceDescriptor) {
            builder.setPanel(new FileLogServicePanel(context, (FileLogServiceDescriptor) descriptor));
        } else if (descriptor instanceof DBLogServiceDescriptor) {
            builder.setPanel(new DBLogServicePanel(context, (DBLogServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (LogServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new FileLogServicePanel(context));
            event.addHandler(new DBLogServicePanel(context));
        }
    }
}
