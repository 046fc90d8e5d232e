package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import java.awt.BorderLayout;
import javax.swing.JPanel;

/** A page that lets the user choose a kind of service and edit its settings. */
final class ServiceEditorPanel extends ServicePanel2 implements ServicePanel {

    private final String title;
    private final ServiceSelectionPanel selectionPanel;

    /**
     * @param panels the editors of the kinds of service to choose from
     */
    public ServiceEditorPanel(EventContext context, String title, String description, String labelText, ServicePanel[] panels, boolean editable) {
        super(context, new JPanel(new BorderLayout()));
        this.title = title;
        selectionPanel = new ServiceSelectionPanel(title, "", labelText, panels, editable);
        contentPanel.add(selectionPanel, BorderLayout.CENTER);
        headerPanel.setHeader(title, description);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return selectionPanel.accepts(descriptor);
    }

    public ServiceDescriptor getServiceDescriptor() {
        return selectionPanel.getServiceDescriptor();
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        selectionPanel.setServiceDescriptor(descriptor);
    }

    public boolean isCorrect() {
        return selectionPanel.isCorrect();
    }

    public void destroy() {
        selectionPanel.destroy();
    }

    @Override
    public String toString() {
        return title;
    }
}
