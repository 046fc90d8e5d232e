package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import java.awt.Component;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

/** Runs a trigger of a domain by hand. */
final class EventServiceDialog {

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
        JComboBox triggerBox = new JComboBox(descriptor.getTriggers());
        if (JOptionPane.showConfirmDialog(parent, triggerBox, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
        Trigger trigger = (Trigger) triggerBox.getSelectedItem();
        if (trigger == null) return;
        try {
            context.post(new StringPairRequest(((AbstractDomainTab) parent).getDomain(), trigger.getName()));
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
