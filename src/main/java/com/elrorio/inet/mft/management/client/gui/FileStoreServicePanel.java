package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.FileStoreServiceDescriptor;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import java.awt.BorderLayout;
import javax.swing.JTextField;

/** The editor of the data store service that keeps the accounts in files of a directory. */
final class FileStoreServicePanel extends ContextPanel implements ServicePanel {

    private final JTextField directoryField = new JTextField(30);

    public FileStoreServicePanel(EventContext context) {
        super(context);
        setLayout(new BorderLayout());
        add(directoryField, BorderLayout.NORTH);
    }

    public FileStoreServicePanel(EventContext context, FileStoreServiceDescriptor descriptor) {
        this(context);
        setServiceDescriptor(descriptor);
    }

    public boolean accepts(ServiceDescriptor descriptor) {
        return descriptor instanceof FileStoreServiceDescriptor;
    }

    public ServiceDescriptor getServiceDescriptor() {
        return new FileStoreServiceDescriptor(directoryField.getText().trim());
    }

    public void setServiceDescriptor(ServiceDescriptor descriptor) {
        directoryField.setText(((FileStoreServiceDescriptor) descriptor).getDirectory());
    }

    public boolean isCorrect() {
        return directoryField.getText().trim().length() > 0;
    }

    public void destroy() {
    }

    @Override
    public String toString() {
        return FileStoreServiceDescriptor.class.getSimpleName();
    }
}
