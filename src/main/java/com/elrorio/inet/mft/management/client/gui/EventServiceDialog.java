package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.StringPairRequest;
import com.elrorio.inet.mft.management.descriptors.EventServiceDescriptor;
import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import java.awt.Component;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Runs a trigger of a domain by hand, for a file. */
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

    /** Lets the user pick a trigger and a file path, and runs the trigger on the server for that file. */
    public void open() {
        JComboBox triggerBox = new JComboBox(descriptor.getTriggers());
        JTextField pathField = new JTextField(30);
        JPanel panel = new JPanel(new GridLayout(2, 1, 0, 6));
        panel.add(triggerBox);
        panel.add(pathField);
        if (JOptionPane.showConfirmDialog(parent, panel, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;
        Trigger trigger = (Trigger) triggerBox.getSelectedItem();
        if (trigger == null) return;
        try {
            context.post(new StringPairRequest(trigger.getName(), pathField.getText()));
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
