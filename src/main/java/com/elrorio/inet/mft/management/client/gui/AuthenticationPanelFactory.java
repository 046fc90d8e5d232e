package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.CustomAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editor of the custom sign-in service. */
public final class AuthenticationPanelFactory implements PanelRequestHandler, ClassEventHandler {

    private final EventContext context;

    public AuthenticationPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof CustomAuthenticationServiceDescriptor) {
            builder.setPanel(new CustomAuthenticationPanel(context, builder.getParent(), (CustomAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (AuthenticationServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new CustomAuthenticationPanel(context, event.getName()));
        }
    }
}
