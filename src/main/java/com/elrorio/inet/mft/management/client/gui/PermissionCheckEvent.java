package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionException;

/** Asks the open domains whether a service may be added: the same binding or log file must not be used twice. */
public final class PermissionCheckEvent extends AbstractEvent {

    private final ServiceDescriptor descriptor;
    private final Object requester;
    private PermissionException denial;

    public PermissionCheckEvent(EventContext context, ServiceDescriptor descriptor, Object requester) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
        this.requester = requester;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    /** @return the panel that asks, which does not answer itself */
    public Object getRequester() {
        return requester;
    }

    public void setDenied(PermissionException denial) {
        Assert.notNull(denial);
        this.denial = denial;
    }

    /** @throws PermissionException where an open domain's service clashes with the descriptor */
    public void execute() throws PermissionException {
        iterateHandlers();
        if (denial != null) throw denial;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (denial == null) ((ServiceDescriptorHolder) handler).checkPermission(this);
    }
}
