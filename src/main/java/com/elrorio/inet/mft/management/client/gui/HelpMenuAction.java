package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import java.awt.event.ActionEvent;

/** Tells what server the client manages: its licence. */
final class HelpMenuAction extends ContextAction {

    public HelpMenuAction(EventContext context) {
        super(context, "", "");
    }

    /** Tells the licence of the server. */
    public void actionPerformed(ActionEvent event) {
        try {
            new Notification(context, "", "").show(ClientConfigurationCache.getInstance(context).getLicenseInfo().getName());
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
