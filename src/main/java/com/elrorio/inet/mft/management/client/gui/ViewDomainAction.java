package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Shows the settings page of a domain (from its statistics page). */
final class ViewDomainAction extends ContextAction {

    private final String domain;
    private final ClientWindow window;

    public ViewDomainAction(EventContext context, String domain, ClientWindow window) {
        super(context, "", "");
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(window);
        this.window = window;
    }

    public void actionPerformed(ActionEvent event) {
        window.showDomain(domain);
    }
}
