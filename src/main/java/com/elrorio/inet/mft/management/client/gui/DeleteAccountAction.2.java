package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteAccountAction extends ContextAction {
    private static final String name = decode(prepare(""));
    private static final String description;
    private static final String confirmTitle = decode(prepare(""));
    private static final String confirmMessage = decode(prepare(""));
    private final JTable table;
    private final AccountQuotaTableModel accountModel;
    private final String domainName;

    static {
        description = decode(prepare(""));
    }

    public DeleteAccountAction(EventContext context, String domainName, JTable table, AccountQuotaTableModel accountModel) {
        super(context, name, description);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(accountModel);
        this.accountModel = accountModel;
        Assert.notNull(domainName);
        this.domainName = domainName;
    }

    public void actionPerformed(ActionEvent e) {
        int row = this.table.getSelectedRow();
        if (row != -1) {
            TableSorter sorter = (TableSorter)this.table.getModel();
            int modelIndex = sorter.modelIndex(row);
            Account account = this.accountModel.getAccountAt(modelIndex);
            boolean confirmed = this.confirm(account.getLogin());

            try {
                (new BackgroundTask2(this.context, this.domainName, account.getLogin(), confirmed)).execute();
                (new SendStatisticsAction(this.context, this.domainName, this.accountModel)).actionPerformed((ActionEvent)null);
            } catch (Throwable ex) {
                (new ErrorEvent(this.context, ex, true)).fire();
            }

        }
    }

    private boolean confirm(String login) {
        Confirmation confirmation = new Confirmation(this.context, confirmTitle, confirmMessage);
        return confirmation.show(login);
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x36;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 73;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 54;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
