package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Stores the services and their settings of a domain on the server. */
final class PrimaryDomainAction extends ContextAction {

    private final DomainConfigurationPanel owner;

    public PrimaryDomainAction(EventContext context, DomainConfigurationPanel owner) {
        super(context, "", "");
        Assert.notNull(owner);
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            ServiceStartupGuard guard = new ServiceStartupGuard(context, owner.getDomainName());
            if (!guard.isStarted()) {
                return;
            }
            new LoadConfigurationTask(context, owner.getDomainName(), owner.getServiceDescriptors(), owner.getConfigurations()).startAndCheck();
            owner.applyChanges();
            guard.launchIfConfirmed();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
