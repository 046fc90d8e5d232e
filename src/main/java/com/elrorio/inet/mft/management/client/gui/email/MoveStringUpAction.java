package com.elrorio.inet.mft.management.client.gui.email;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import java.awt.event.ActionEvent;
import javax.swing.JTable;

/** Moves the selected text of a list to its top. */
final class MoveStringUpAction extends ContextAction {

    private final JTable table;

    public MoveStringUpAction(EventContext context, JTable table) {
        super(context, "", "");
        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row <= 0) return;
        StringTableModel model = (StringTableModel) table.getModel();
        while (row > 0) row = model.moveUp(row);
        table.getSelectionModel().setSelectionInterval(row, row);
    }
}
