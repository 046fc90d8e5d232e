package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.DeleteGroupMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import java.awt.event.ActionEvent;
import javax.swing.JTable;

/** Deletes the selected group of a domain. */
final class DeleteGroupAction extends ContextAction {

    private final String domain;
    private final JTable table;
    private final GroupTableModel model;

    public DeleteGroupAction(EventContext context, String domain, JTable table, GroupTableModel model) {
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
        final String group = model.getGroup(index).getName();
        if (!new Confirmation(context, "", "").show(group)) return;
        try {
            new SendMessageRequest(context, new ManagerMsgAssembler[] {new DeleteGroupMsg.Assembler()},
                session -> DeleteGroupMsg.createOutgoing(session, domain, group)).perform();
            model.removeRow(index);
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
