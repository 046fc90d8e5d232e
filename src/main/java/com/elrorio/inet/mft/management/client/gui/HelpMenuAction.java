package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;

/** Tells what server the client manages: its licence and its network interfaces. */
final class HelpMenuAction extends ContextAction {

    public HelpMenuAction(EventContext context) {
        super(context, "", "");
    }

    /** Shows the licence of the server and its network interfaces. */
    public void actionPerformed(ActionEvent event) {
        try {
            ConfirmationDialog2 dialog = new ConfirmationDialog2(context);
            dialog.setVisible(true);
            dialog.dispose();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
