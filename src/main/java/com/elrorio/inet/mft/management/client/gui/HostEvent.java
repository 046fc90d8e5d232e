package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.SftpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.TransportServiceDescriptor;
import com.elrorio.inet.mft.resources.SftpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** The SFTP service and SFTP resources of the management window: their editors, and how the tables show them. */
public final class HostEvent extends AbstractClientPanel implements PanelRequestHandler, SettingsHandler, ClassEventHandler {

    // flag the obfuscator left, read in dead-branch checks
    public static boolean stopFlag;

    public HostEvent(EventContext context) {
        super(context);
        this.context.bind(ServiceDetailsBuilder.class, this);
        this.context.bind(Settings.class, this);
        this.context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof SftpServiceDescriptor) {
            builder.setPanel(new SftpServicePanel(context, loadAliases(), (SftpServiceDescriptor) descriptor));
        }
    }

    public void onDescriptorRequest(Settings event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpServiceDescriptor) {
            event.setInfo(new BaseEvent((SftpServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (TransportServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new SftpServicePanel(context, loadAliases()));
        }
    }

    public void onAliasList(AliasListEvent event) {
        event.addAliases(loadAliases());
    }

    public void onItemList(ItemListEvent event) {
        event.addItem(new SftpResourcePanel(context, loadAliases(), false));
    }

    public void onDescriptorItem(DescriptorItemBuilder event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof SftpResourceDescriptor) {
            SftpResourceDescriptor sftp = (SftpResourceDescriptor) descriptor;
            event.setItem(new DescriptorItem(descriptor, new Object[] {
                sftp.getName(), SftpResourceDescriptor.class.getSimpleName(), sftp.getHost(), new Integer(sftp.getPort()), sftp.getUsername(), ""}));
        }
    }
}
