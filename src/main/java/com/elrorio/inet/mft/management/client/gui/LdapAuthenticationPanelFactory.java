package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.AuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAccessAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.LDAPAuthenticationServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;

/** Offers the editors of the LDAP sign-in services. */
public final class LdapAuthenticationPanelFactory implements PanelRequestHandler, ClassEventHandler {

    private final EventContext context;

    public LdapAuthenticationPanelFactory(EventContext context) {
        Assert.notNull(context);
        this.context = context;
        context.bind(ServiceDetailsBuilder.class, this);
        context.bind(ClassEvent.class, this);
    }

    public void handle(ServiceDetailsBuilder builder) {
        ServiceDescriptor descriptor = builder.getDescriptor();
        if (descriptor instanceof LDAPAuthenticationServiceDescriptor) {
            builder.setPanel(new LDAPAuthenticationPanel(context, builder.getParent(), (LDAPAuthenticationServiceDescriptor) descriptor));
        } else if (descriptor instanceof LDAPAccessAuthenticationServiceDescriptor) {
            builder.setPanel(new LdapAuthenticationPanel(context, builder.getParent(), (LDAPAccessAuthenticationServiceDescriptor) descriptor));
        }
    }

    public void handle(ClassEvent event) {
        if (AuthenticationServiceDescriptor.class.equals(event.getType())) {
            event.addHandler(new LDAPAuthenticationPanel(context, event.getName()));
            event.addHandler(new LdapAuthenticationPanel(context, event.getName()));
        }
    }
}
