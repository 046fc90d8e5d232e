package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.resources.ResourceDescriptor;
import java.awt.BorderLayout;
import javax.swing.JPanel;

/** A page that edits a remote resource under a title. */
final class DescriptorHeaderPanel extends ServicePanel2 implements ResourceDescriptorContent {

    private final ResourceChooserPanel panel;

    public DescriptorHeaderPanel(EventContext context, String title, String description, ResourceChooserPanel panel) {
        super(context, new JPanel(new BorderLayout()));
        Assert.notNull(panel);
        this.panel = panel;
        contentPanel.add(panel, BorderLayout.CENTER);
        headerPanel.setHeader(title, description);
    }

    public ResourceDescriptor getDescriptor() {
        return panel.getDescriptor();
    }

    public boolean isCorrect() {
        return panel.isCorrect();
    }

    @Override
    public String toString() {
        return panel.getDescriptor().getName();
    }
}
