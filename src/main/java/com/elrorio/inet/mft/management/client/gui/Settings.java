package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.AbstractEvent;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** Asks how the services table shows a service. */
public final class Settings extends AbstractEvent {

    // flags the obfuscator left, read in dead-branch checks
    public static boolean active;
    public static boolean flag;
    public static boolean LASSITUDE;

    private final ServiceDescriptor descriptor;
    private ServiceEndpoint info;

    public Settings(EventContext context, ServiceDescriptor descriptor) {
        super(context);
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    public ServiceDescriptor getDescriptor() {
        return descriptor;
    }

    public ServiceEndpoint getInfo() {
        return info;
    }

    public void setInfo(ServiceEndpoint info) {
        Assert.notNull(info);
        this.info = info;
        setHandled();
    }

    public Settings fire() {
        iterateHandlers();
        return this;
    }

    @Override
    protected void accept(EventHandler handler) {
        if (!isHandled()) ((SettingsHandler) handler).onDescriptorRequest(this);
    }
}
