/*
 * Shows one client's accounts in a sortable single-selection table, with buttons to create, edit,
 * remove, view and copy accounts, plus a spare button. The constructor builds the model, table,
 * sorter and buttons. It then binds the panel to the event context for AccountLoader and
 * GroupsChangedEvent, and does the first load by calling onGroupsChanged itself. Loading fills the
 * model with the account list and quota map from AccountListLoader, and AccountLoader events are
 * answered with the model's accounts. Package-level static accessors give the panel's selection
 * and button listeners the table, the buttons and the copy operation. unbindListeners undoes the
 * two bindings.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyDialog;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyPresenter;
import com.elrorio.inet.mft.subsystems.accounts.gui.AccountCopyViewPresenter;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.CancellationException;
import com.elrorio.util.Resources;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.tools.Informer;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.UITools;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

final class AccountListPanel extends ContextPanel implements InfoProvider, GroupsListener {
    private final String clientId;
    private final AccountQuotaTableModel accountModel;
    private final TableSorter sorter;
    private final JTable accountTable;
    private final JButton newButton;
    private final JButton editButton;
    private final JButton spareButton;
    private final JButton removeButton;
    private final JButton viewButton;
    private final JButton copyButton;
    private final AccountCopyPresenter copyPresenter;

    /**
     * Twelve entries, each built at class load by toXorChars then decode. Indices 0 and 1 are
     * BorderLayout constraints, 2 to 4 are resource lookups, 5 to 9 are MigLayout constraints, 10
     * is the display name and 11 is the info message key.
     */
    private static final String[] labelKeys = { decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")) };

    /**
     * The order matters: the model exists before the table, and the sorter wraps that model and
     * the table header. configureTable later makes the sorter the table's model, and both bindings
     * are in place before the initial load.
     */
    public AccountListPanel(EventContext context, String clientId, AccountTemplateTableModel model) {
        super(context);
        this.clientId = clientId;
        accountModel = new AccountQuotaTableModel(this.context);
        accountTable = new JTable(accountModel);
        sorter = new TableSorter(accountModel, accountTable.getTableHeader());
        newButton = new JButton(new CreateAccountAction(this.context, clientId, accountModel, model));
        editButton = new JButton(new CopyAccountAction(this.context, clientId, accountTable, accountModel));
        // The edit, spare, remove and copy buttons start disabled; only the new and view buttons
        // are usable before anything else enables them.
        editButton.setEnabled(false);
        spareButton = new JButton();
        spareButton.setEnabled(false);
        removeButton = new JButton(new DeleteAccountAction(this.context, clientId, accountTable, accountModel));
        removeButton.setEnabled(false);
        viewButton = new JButton(new SendStatisticsAction(this.context, clientId, accountModel));
        copyButton = new JButton(new SelectedAccountAction(this.context, clientId, accountTable, accountModel));
        copyButton.setEnabled(false);
        copyPresenter = new AccountCopyViewPresenter(new AccountCopyDialog(this));
        new Informer(this).registerComponent(accountTable);
        configureTable();
        layoutComponents();
        this.context.bind(AccountLoader.class, this);
        this.context.bind(GroupsChangedEvent.class, this);
        // The synthetic event carries this panel's own clientId, so it passes the domain check in
        // onGroupsChanged and triggers a real load.
        onGroupsChanged(new GroupsChangedEvent(this.context, this.clientId));
    }

    @Override
    public String getInfo() {
        // Returns null for an empty table. Otherwise the count is formatted into the labelKeys[11]
        // message, so 5 accounts pass 5 to it.
        int numOfAccounts = accountModel.getRowCount();
        return numOfAccounts == 0 ? null : new StringResource(context, labelKeys[11], numOfAccounts).toString();
    }

    /**
     * Events for other clients are ignored; for this client the event is filled with the model's
     * current account list.
     */
    public void onAccountsEvent(AccountLoader event) {
        if (!event.getClientId().equals(clientId)) {
            return;
        }
        event.setAccounts(accountModel.getAccounts());
    }

    /**
     * Only changes for this client reload the table. Any Throwable is turned into an ErrorEvent;
     * if the load itself fails, the model keeps its previous accounts and quotas.
     */
    public void onGroupsChanged(GroupsChangedEvent event) {
        if (!event.getDomain().equals(clientId)) {
            return;
        }
        try {
            AccountListLoader loader = new AccountListLoader(context, clientId).load();
            accountModel.setAccounts(loader.getAccounts());
            accountModel.setQuotas(loader.getAccountMap());
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    public Action getNewAction() {
        return newButton.getAction();
    }

    public Action getViewAction() {
        return viewButton.getAction();
    }

    public String getDisplayName() {
        return toString();
    }

    @Override
    public String toString() {
        return labelKeys[10];
    }

    /**
     * Reverses the two bind calls made in the constructor; until it runs, the context keeps
     * delivering events to this panel.
     */
    public void unbindListeners() {
        context.unbind(AccountLoader.class, this);
        context.unbind(GroupsChangedEvent.class, this);
    }

    private void configureTable() {
        accountTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        accountTable.setIntercellSpacing(new Dimension(0, 0));
        accountTable.getTableHeader().setReorderingAllowed(false);
        // From here the table shows the sorter, so view rows must be mapped back through
        // sorter.modelIndex, as getSelectedAccount does. Column 2 is then narrowed to 10 pixels.
        accountTable.setModel(sorter);
        accountTable.getColumnModel().getColumn(2).setMinWidth(10);
        accountTable.getColumnModel().getColumn(2).setPreferredWidth(10);
        // The selection listener receives the panel itself, which is how the static accessors
        // below are reached.
        accountTable.getSelectionModel().addListSelectionListener(new DebugFlags(this));
    }

    private void layoutComponents() {
        setLayout(new BorderLayout());
        // labelKeys[1] places the table panel and labelKeys[0] the button panel in the
        // BorderLayout.
        add(createTablePanel(), labelKeys[1]);
        add(createButtonPanel(), labelKeys[0]);
        // Runs after the buttons are added, so the spare button already has its text when the
        // widths are made equal.
        loadButtonLabels();
    }

    private JComponent createTablePanel() {
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(new JScrollPane(accountTable), labelKeys[1]);
        // A 12-pixel border on the top, left and right, and none at the bottom, where the button
        // panel with its own border follows.
        tablePanel.setBorder(BorderFactory.createEmptyBorder(12, 12, 0, 12));
        return tablePanel;
    }

    private JPanel createButtonPanel() {
        JPanel buttonPanel = new JPanel(new MigLayout(labelKeys[5], labelKeys[9], ""));
        buttonPanel.add(viewButton, labelKeys[7]);
        buttonPanel.add(copyButton);
        buttonPanel.add(newButton, labelKeys[8]);
        buttonPanel.add(editButton);
        // The listener is attached here rather than in the constructor; layoutComponents calls
        // this method only once, so it is added once.
        spareButton.addActionListener(new SpareButtonListener(this));
        buttonPanel.add(spareButton);
        buttonPanel.add(removeButton, labelKeys[6]);
        buttonPanel.setBorder(UITools.createRecommendedBorder());
        return buttonPanel;
    }

    private void loadButtonLabels() {
        // The spare button has no Action, so its text and mnemonic come from the resource bundle
        // named by labelKeys[4]. The buttons are then sized in two groups of equal width.
        Resources res = new Resources(labelKeys[4]);
        spareButton.setText(res.getString(labelKeys[3]));
        spareButton.setMnemonic(res.getChar(labelKeys[2]));
        UITools.makeSameWidth(viewButton, copyButton);
        UITools.makeSameWidth(newButton, editButton, spareButton, removeButton);
    }

    /**
     * The presenter gets the selected account and the full list. A CancellationException ends the
     * copy silently. The new account is added to the model only after
     * LoadAccountTask.startAndCheck returns, so a failing task leaves the table unchanged and
     * fires an ErrorEvent.
     */
    private void copySelectedAccount() {
        try {
            Account account = copyPresenter.copy(getSelectedAccount(), accountModel.getAccounts());
            new LoadAccountTask(context, clientId, account).startAndCheck();
            accountModel.addAccount(account);
        } catch (CancellationException ex) {
            // do nothing
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private Account getSelectedAccount() {
        // Converts the selected view row to a model row through the sorter, because the table
        // shows sorted rows; it expects a row to be selected.
        return accountModel.getAccountAt(sorter.modelIndex(accountTable.getSelectedRow()));
    }

    // Accessors used by the selection and button listeners of this panel
    static JTable getTable(AccountListPanel panel) {
        return panel.accountTable;
    }

    static JButton getEditButton(AccountListPanel panel) {
        return panel.editButton;
    }

    static JButton getSpareButton(AccountListPanel panel) {
        return panel.spareButton;
    }

    static JButton getRemoveButton(AccountListPanel panel) {
        return panel.removeButton;
    }

    static JButton getCopyButton(AccountListPanel panel) {
        return panel.copyButton;
    }

    static void performCopy(AccountListPanel panel) {
        panel.copySelectedAccount();
    }

    /**
     * Only a one-character string is changed, by XOR with 93; longer or empty strings come back as
     * plain char arrays.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();

        int length = chars.length;
        if (length == 1) {
            chars[0] ^= 93;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its index mod 5 (28, 87, 87, 90, 93). For
     * example, index 7 gives 7 % 5 = 2 and the key 87. The result is interned.
     */
    private static String decode(char[] encrypted) {

        int n = encrypted.length;
        char z;

        for (int index = 0; n > index; ++index) {
            char c = encrypted[index];
            switch (index % 5) {
                case 0:
                    z = 28;
                    break;
                case 1:
                    z = 87;
                    break;
                case 2:
                    z = 87;
                    break;
                case 3:
                    z = 90;
                    break;
                default:
                    z = 93;
            }
            encrypted[index] = (char) (c ^ z);
        }

        return new String(encrypted).intern();
    }
}
