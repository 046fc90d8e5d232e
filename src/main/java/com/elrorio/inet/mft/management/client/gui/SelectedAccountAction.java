package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.client.api.SendMessageRequest;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.messages.KickUserMsg;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.TableSorter;
import java.awt.event.ActionEvent;
import javax.swing.JTable;

/** Signs the selected account out of its domain. */
final class SelectedAccountAction extends ContextAction {

    private final String domain;
    private final JTable table;
    private final AccountQuotaTableModel model;

    public SelectedAccountAction(EventContext context, String domain, JTable table, AccountQuotaTableModel model) {
        super(context, "", "");
        Assert.notNull(domain);
        this.domain = domain;
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
    }

    /** Signs the selected account out of the domain. */
    public void actionPerformed(ActionEvent event) {
        int row = table.getSelectedRow();
        if (row == -1) return;
        final String login = model.getAccountAt(((TableSorter) table.getModel()).modelIndex(row)).getLogin();
        try {
            new SendMessageRequest(context, new ManagerMsgAssembler[] {new KickUserMsg.Assembler()},
                session -> KickUserMsg.createOutgoing(session, domain, login, false)).perform();
        } catch (Throwable e) {
            new ErrorEvent(context, e, true).fire();
        }
    }
}
