package com.elrorio.inet.mft.subsystems.audit.syslog.gui;

import com.elrorio.inet.mft.management.client.gui.PanelRequestHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceDetailsBuilder;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.subsystems.audit.syslog.SyslogServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editor of a domain's syslog service. */
public final class SyslogServicePanelFactory implements PanelRequestHandler {

    private final EventContext context;

    public SyslogServicePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof SyslogServiceDescriptor) {
            builder.setPanel(new SyslogServicePanel(context, (SyslogServiceDescriptor) descriptor));
        }
    }
}
