package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;
import javax.swing.JOptionPane;
import javax.swing.JTable;

/** Edits the selected text of a list. */
final class EditStringAction extends ContextAction {

    private final JTable table;

    public EditStringAction(EventContext context, JTable table) {
        super(context, "", "");
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) return;
        StringTableModel model = (StringTableModel) table.getModel();
        String value = JOptionPane.showInputDialog(table, "", model.getValue(row));
        if (value != null) model.setValue(row, value);
    }
}
