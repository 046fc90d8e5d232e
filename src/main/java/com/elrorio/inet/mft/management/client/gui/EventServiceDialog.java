package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.background.swing.ProgressBarDialog;
import com.elrorio.util.gui.containers.ErrorEvent;
import java.awt.Component;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/** Runs a trigger of a domain by hand. */
final class EventServiceDialog implements PostTaskListener {

    private final EventContext context;
    private final Component parent;
    private final EventServiceDescriptor descriptor;

    public EventServiceDialog(EventContext context, Component parent, EventServiceDescriptor descriptor) {
        Assert.notNull(context);
        this.context = context;
        this.parent = parent;
        Assert.notNull(descriptor);
        this.descriptor = descriptor;
    }

    /** Lets the user pick a trigger of the domain whose page the dialog is shown over, and runs it on the server. */
    public void open() {
        Trigger[] triggers = descriptor.getTriggers();
        String[] names = new String[triggers.length];
        for (int i = 0; i < triggers.length; i++) names[i] = triggers[i].getName();
        JComboBox triggerBox = new JComboBox(names);
        if (JOptionPane.showConfirmDialog(parent, triggerBox, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
        String name = (String) triggerBox.getSelectedItem();
        if (name == null) return;
        new MessagePostTask(new ProgressBarDialog(parent), context).execute(this, ((AbstractDomainTab) parent).getDomain(), name);
    }

    /** The run is over (or cancelled): the background task has closed its progress dialog, and a run changes no trigger, so nothing is left to show. */
    public void taskFinished(PostTask task) {
    }

    public void taskFailed(PostTask task, Exception error) {
        new ErrorEvent(context, error, true).fire();
    }
}
