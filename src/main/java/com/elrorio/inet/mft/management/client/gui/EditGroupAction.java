package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;
import java.awt.event.ActionEvent;
import javax.swing.JTable;

/** Edits the selected group of a domain. */
final class EditGroupAction extends ContextAction {

    private final String domain;
    private final JTable table;
    private final GroupTableModel model;

    public EditGroupAction(EventContext context, String domain, JTable table, GroupTableModel model) {
        super(context, "", "");
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) return;
        int index = ((TableSorter) table.getModel()).modelIndex(row);
        try {
            VirtualFilesGroupPanel panel = new VirtualFilesGroupPanel(context, model.getGroup(index),
                new ResourceLister(context, domain).load().getNames());
            StandardDialog dialog = new StandardDialog(null, model.getGroup(index).getName(), panel, context);
            dialog.setVisible(true);
            dialog.dispose();
            if (dialog.isCanceled()) return;
            Group group = panel.buildGroup();
            new CopyGroupTask(context, domain, group).startAndVerify();
            model.setGroup(index, group);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
