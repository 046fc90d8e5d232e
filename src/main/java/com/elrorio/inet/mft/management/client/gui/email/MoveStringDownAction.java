package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;
import javax.swing.JTable;

/** Moves the selected text of a list to its bottom. */
final class MoveStringDownAction extends ContextAction {

    private final JTable table;

    public MoveStringDownAction(EventContext context, JTable table) {
        super(context, "", "");
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        StringTableModel model = (StringTableModel) table.getModel();
        if (row == -1 || row >= model.getRowCount() - 1) return;
        while (row < model.getRowCount() - 1) row = model.moveDown(row);
        table.getSelectionModel().setSelectionInterval(row, row);
    }
}
