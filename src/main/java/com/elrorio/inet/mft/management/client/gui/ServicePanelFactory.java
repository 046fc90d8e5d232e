package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AccountAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editor of the sign-in service over the accounts of the domain. */
public final class ServicePanelFactory implements PanelRequestHandler, ClassEventHandler {

    private final EventContext context;

    public ServicePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof AccountAuthenticationServiceDescriptor) {
            builder.setPanel(new AccountAuthenticationServicePanel((AccountAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (AuthenticationServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new AccountAuthenticationServicePanel());
        }
    }
}
