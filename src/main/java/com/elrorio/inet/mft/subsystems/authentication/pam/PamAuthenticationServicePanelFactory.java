package com.elrorio.inet.mft.subsystems.authentication.pam;

import com.elrorio.inet.mft.management.client.gui.ClassEvent;
import com.elrorio.inet.mft.management.client.gui.ClassEventHandler;
import com.elrorio.inet.mft.management.client.gui.PanelRequestHandler;
import com.elrorio.inet.mft.management.client.gui.ServiceDetailsBuilder;
import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editor of the PAM sign-in service of a domain. */
public final class PamAuthenticationServicePanelFactory implements PanelRequestHandler, ClassEventHandler {

    private final EventContext context;

    public PamAuthenticationServicePanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof PamAuthenticationServiceDescriptor) {
            builder.setPanel(new PamAuthenticationServicePanel(context, builder.getParent(),
                    (PamAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (AuthenticationServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new PamAuthenticationServicePanel(context, event.getName()));
        }
    }
}
