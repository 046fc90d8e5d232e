package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.descriptors.DomainDescriptor;
import com.elrorio.inet.mft.management.descriptors.ResourceServiceDescriptor;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;
import com.elrorio.util.resources.ResourceDescriptor;
import java.awt.BorderLayout;
import java.awt.Component;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

/** The remote resources of a domain (FTP, SFTP and WebDAV servers its accounts reach): added, edited, deleted and tried. */
public final class ScheduleListPanel extends AbstractDomainTab {

    private final ResourceTableModel model;
    private final JTable table;
    private final Action addAction;
    private final Action editAction;
    private final Action deleteAction;
    private final Action connectAction;

    public ScheduleListPanel(EventContext context, DomainDescriptor descriptor) {
        super(context, descriptor.getName());
        model = new ResourceTableModel(this.context);
        ResourceServiceDescriptor service = (ResourceServiceDescriptor) descriptor.findServiceDescriptor(ResourceServiceDescriptor.class);
        model.setDescriptors(service != null && service.getDescriptors() != null ? service.getDescriptors() : new ResourceDescriptor[0]);
        table = new JTable();
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.setModel(new TableSorter(model, table.getTableHeader()));
        addAction = new AddResourceAction(this.context, domain, model);
        editAction = new EditResourceAction(this.context, domain, table, model);
        deleteAction = new DeleteResourceAction(this.context, domain, table, model);
        connectAction = new ConnectResourceAction(this.context, table, model);
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        tablePanel.setBorder(UITools.createRecommendedBorder());
        tabbedPane.addTab(domain, tablePanel);
        add(UITools.createButtonsPanel(new JButton[] {new JButton(addAction), new JButton(editAction),
            new JButton(deleteAction), new JButton(connectAction)}, SwingConstants.LEFT), BorderLayout.SOUTH);
    }

    public void showMenu(Component invoker, int x, int y) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(addAction));
        menu.add(new JMenuItem(editAction));
        menu.add(new JMenuItem(deleteAction));
        menu.add(new JMenuItem(connectAction));
        menu.show(invoker, x, y);
    }

    public String getText() {
        return toString();
    }

    public Icon getIcon() {
        return null;
    }

    @Override
    public String toString() {
        return domain;
    }
}
