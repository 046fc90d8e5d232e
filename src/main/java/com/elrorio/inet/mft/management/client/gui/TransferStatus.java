package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.WebDavServiceDescriptor;
import com.elrorio.inet.mft.resources.WebDavResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** The WebDAV service and WebDAV resources of the management window: their editors, and how the tables show them. */
public final class TransferStatus extends AbstractClientPanel implements PanelRequestHandler, SettingsHandler, ClassEventHandler {

    public TransferStatus(EventContext context) {
        super(context);
        this.context.bind(ServiceDetailsBuilder.class, this);
        this.context.bind(Settings.class, this);
        this.context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof WebDavServiceDescriptor) {
            builder.setPanel(new WebDavServicePanel(context, (WebDavServiceDescriptor) descriptor));
        }
    }

    public void onDescriptorRequest(Settings event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavServiceDescriptor) {
            event.setInfo(new WebDavServiceEntry(context, (WebDavServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (TransportServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new WebDavServicePanel(context));
        }
    }

    public void onAliasList(AliasListEvent event) {
    }

    public void onItemList(ItemListEvent event) {
        event.addItem(new WebDavResourcePanel(context, false));
    }

    public void onDescriptorItem(DescriptorItemBuilder event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof WebDavResourceDescriptor) {
            WebDavResourceDescriptor webDav = (WebDavResourceDescriptor) descriptor;
            event.setItem(new DescriptorItem(descriptor, new Object[] {
                webDav.getName(), WebDavResourceDescriptor.class.getSimpleName(), webDav.getHost(), new Integer(webDav.getPort()), webDav.getUsername(), webDav.getPath()}));
        }
    }
}
