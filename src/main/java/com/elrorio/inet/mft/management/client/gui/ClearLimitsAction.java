package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Drops the changes to the limits of a domain. */
final class ClearLimitsAction extends ContextAction {

    private final DomainLimitsPanel panel;

    public ClearLimitsAction(EventContext context, DomainLimitsPanel panel) {
        super(context, "", "");
        Assert.notNull(panel);
        this.panel = panel;
    }

    /** Drops the changes: shows the limits the domain has. */
    public void actionPerformed(ActionEvent event) {
        panel.updateControls();
    }
}
