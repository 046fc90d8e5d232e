package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.inet.mft.management.SyncServerStateTask;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.VerificationException;
import java.awt.event.ActionEvent;

/** Hands the state of this server to the failover server. */
final class FailoverButtonAction extends ContextAction {

    private final FailoverPanel panel;

    public FailoverButtonAction(EventContext context, FailoverPanel panel) {
        super(context, "", "");
        Assert.notNull(panel);
        this.panel = panel;
    }

    /** Hands the state of this server to the failover server now. */
    public void actionPerformed(ActionEvent event) {
        try {
            panel.verify();
            SyncServerStateTask task = new SyncServerStateTask(context, panel.getManagerConfiguration(), panel.getSubstitution(), panel.isForceStart());
            task.run();
            if (task.getError() != null) throw task.getError();
        } catch (VerificationException e) {
            new Notification(context, "", e.getMessage()).show();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
