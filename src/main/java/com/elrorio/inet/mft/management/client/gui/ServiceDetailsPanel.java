package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** A page that edits the settings of a service. */
final class ServiceDetailsPanel extends ServicePanel2 implements ServicePanel {

    private final String title;
    private final ServicePanel panel;

    /**
     * @param panel the editor of the service
     */
    public ServiceDetailsPanel(EventContext context, String title, String description, ServicePanel panel) {
        super(context, new JPanel(new BorderLayout()));
        Assert.notNull(panel);
        this.panel = panel;
        this.title = title;
        contentPanel.add((JComponent) panel, BorderLayout.CENTER);
        headerPanel.setHeader(title, description);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return panel.accepts(descriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return panel.getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        panel.setServiceDescriptor(descriptor);
    }

    public boolean isCorrect() {
        return panel.isCorrect();
    }

    public void destroy() {
        panel.destroy();
    }

    @Override
    public String toString() {
        return panel.toString();
    }
}
