package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.HttpServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.resources.FtpResourceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;

/** The HTTP service and the FTP resources of the management window: how the tables show them, and the editor of FTP resources. */
public final class DirectoryEvent extends AbstractClientPanel implements SettingsHandler {

    public DirectoryEvent(EventContext context) {
        super(context);
        this.context.bind(Settings.class, this);
    }

    public void onDescriptorRequest(Settings event) {
        ServiceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof HttpServiceDescriptor) {
            event.setInfo(new HttpServiceInfo(context, (HttpServiceDescriptor) descriptor));
        }
    }

    public void onAliasList(AliasListEvent event) {
        event.addAliases(loadAliases());
    }

    public void onItemList(ItemListEvent event) {
        event.addItem(new FtpDescriptorPanel(context, loadAliases(), false));
    }

    public void onDescriptorItem(DescriptorItemBuilder event) {
        ResourceDescriptor descriptor = event.getDescriptor();
        if (descriptor instanceof FtpResourceDescriptor) {
            FtpResourceDescriptor ftp = (FtpResourceDescriptor) descriptor;
            event.setItem(new DescriptorItem(descriptor, new Object[] {
                ftp.getName(), ftp.getConnectionType(), ftp.getHost(), new Integer(ftp.getPort()), ftp.getUsername(), ""}));
        }
    }
}
