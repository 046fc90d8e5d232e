package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** The transport services of a domain as a table: name, address, port and details of each. */
final class ServiceTableModel extends AbstractTableModel {

    private final EventContext context;
    private final List<ServiceEndpoint> entries = new ArrayList<ServiceEndpoint>();

    public ServiceTableModel(EventContext context, ServiceDescriptor[] descriptors) {
        Assert.notNull(context);
        this.context = context;
        setServiceDescriptors(descriptors);
    }

    public ServiceEndpoint[] getEntries() {
        return entries.toArray(new ServiceEndpoint[entries.size()]);
    }

    public ServiceDescriptor[] getServiceDescriptors() {
        ServiceDescriptor[] descriptors = new ServiceDescriptor[entries.size()];
        for (int i = 0; i < descriptors.length; i++) descriptors[i] = entries.get(i).getServiceDescriptor();
        return descriptors;
    }

    public void setServiceDescriptors(ServiceDescriptor[] descriptors) {
        entries.clear();
        for (ServiceDescriptor descriptor : descriptors) entries.add(toEntry(descriptor));
        fireTableDataChanged();
    }

    public ServiceDescriptor getDescriptor(int row) {
        return entries.get(row).getServiceDescriptor();
    }

    public void addDescriptor(ServiceDescriptor descriptor) {
        entries.add(toEntry(descriptor));
        fireTableDataChanged();
    }

    public void setDescriptor(int row, ServiceDescriptor descriptor) {
        entries.set(row, toEntry(descriptor));
        fireTableDataChanged();
    }

    public void removeDescriptor(int row) {
        entries.remove(row);
        fireTableDataChanged();
    }

    public boolean contains(ServiceDescriptor descriptor) {
        return Arrays.asList(getServiceDescriptors()).contains(descriptor);
    }

    /** @return whether a service of the same kind is in the table */
    public boolean containsService(ServiceDescriptor descriptor) {
        for (ServiceEndpoint entry : entries) {
            if (entry.getServiceDescriptor().getClass().equals(descriptor.getClass())) return true;
        }
        return false;
    }

    /** @return whether a service of the table listens on the address and port */
    public boolean isBindingUsed(String host, int port) {
        for (ServiceEndpoint entry : entries) {
            if (entry.matchesBinding(host, port)) return true;
        }
        return false;
    }

    public int getColumnCount() {
        return 4;
    }

    public int getRowCount() {
        return entries.size();
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        ServiceEndpoint entry = entries.get(rowIndex);
        switch (columnIndex) {
            case 0:
                return entry.getName();
            case 1:
                return entry.getHost();
            case 2:
                return entry.getPort();
            case 3:
                return entry.getDetails();
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getColumnName(int column) {
        return "";
    }

    private ServiceEndpoint toEntry(ServiceDescriptor descriptor) {
        ServiceEndpoint entry = new Settings(context, descriptor).fire().getInfo();
        Assert.notNull(entry);
        return entry;
    }
}
