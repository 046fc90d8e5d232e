package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.ClientWindow;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Starts all the domains of the server, then shows their statistics. */
final class SecondaryAction extends ContextAction {

    private final ClientWindow window;

    public SecondaryAction(EventContext context, ClientWindow window) {
        super(context, "", "");
        Assert.notNull(window);
        this.window = window;
    }

    public void actionPerformed(ActionEvent event) {
        try {
            new ManagementStartTask(context).runAndCheck();
            new OpenSelectedAction(context, window).actionPerformed(null);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
