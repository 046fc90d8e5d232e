/*
 * Opens an account editor for the selected row of an account/quota table, then saves the edited
 * account and writes it back into the model. Before showing the dialog it loads templates, groups,
 * keystore aliases and resource names for the service. A failed save fires an ErrorEvent and shows
 * the dialog again unless BuildFlags.flag is nonzero. Any failure before the dialog appears is
 * reported through an ErrorEvent and changes nothing.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.common.AccountTransferQuota;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTable;

final class CopyAccountAction
        extends ContextAction {

    private final JTable table;
    private final String serviceName;
    private final AccountQuotaTableModel model;
    /**
     * Resource key for the editor dialog's title, decoded in the static block.
     */
    private static final String dialogTitleKey;

    public CopyAccountAction(EventContext context, String serviceName, JTable table, AccountQuotaTableModel model) {
        // titleKey and tooltipKey are set by the static initializer, which always runs before any
        // constructor.
        super(context, titleKey, tooltipKey);
        Assert.notNull(table);
        this.table = table;
        Assert.notNull(model);
        this.model = model;
        Assert.notNull(serviceName);
        this.serviceName = serviceName;
    }

    public void actionPerformed(ActionEvent ae) {
        int row = table.getSelectedRow();
        // A return of -1 means no row is selected, and the action does nothing.
        if (row == -1) {
            return;
        }
        // The table's model must be a TableSorter. The view row is mapped to the model index, so
        // when sorted, view row 0 may become model row 3, and that index is used for reading and
        // for replaceAccount.
        TableSorter sorter = (TableSorter) table.getModel();
        int modelIndex = sorter.modelIndex(row);
        try {
            Account account = model.getAccountAt(modelIndex);
            AccountTransferQuota quota = model.getQuotaAt(modelIndex);
            // All four loads run before the dialog is built, so if any of them throws, no dialog
            // appears and the outer catch reports the error.
            String[] templates = BuildFlags.listAliases(serviceName, context);
            Group[] groups = BuildFlags.loadGroups(serviceName, context);
            KeystoreSettings keystoreSettings = KeystoreSettings.load(context);
            String[] resourceNames = new ResourceLister(context, serviceName).load().getNames();
            AccountEditorPanel panel = new AccountEditorPanel(
                    context, serviceName, account,
                    templates,
                    groups,
                    collectAliases(keystoreSettings),
                    resourceNames,
                    quota);
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), panel, context);
            // Packing is turned off so that the fixed 860 x 550 size is used.
            dialog.setPacked(false);
            dialog.setSize(new Dimension(860, 550));
            // Cancel exits the loop. Otherwise the account is rebuilt from the panel and saved;
            // success updates the row and exits, and failure fires an error and, while
            // BuildFlags.flag is 0, shows the same dialog and panel again.
            while (true) {
                if (showAndCheckCancel(dialog)) {
                    break;
                }
                account = panel.buildAccount();
                try {
                    new LoadAccountTask(context, serviceName, account).startAndCheck();
                    // The model row is replaced only after startAndCheck returns without throwing.
                    model.replaceAccount(modelIndex, account);
                    break;
                }
                catch (Throwable t) {
                    (new ErrorEvent(context, t, true)).fire();
                    if (BuildFlags.flag != 0) {
                        break;
                    }
                }
            }
        }
        catch (Throwable t) {
            (new ErrorEvent(context, t, true)).fire();
        }

    }

    /**
     * Returns the dialog's cancel state. It is read after dispose, so StandardDialog must keep
     * that state past disposal.
     */
    private boolean showAndCheckCancel(StandardDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    /**
     * Certificate aliases come first and public-key aliases follow, and duplicates are kept:
     * ["a","b"] plus ["b"] gives ["a","b","b"].
     */
    private String[] collectAliases(KeystoreSettings keystoreSettings) {
        List<String> aliases = new ArrayList<String>(Arrays.asList(keystoreSettings.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(keystoreSettings.getPublicKeyMap().getAliases()));
        return aliases.toArray(new String[aliases.size()]);
    }

    private static final String titleKey;
    private static final String tooltipKey;

    static {
        titleKey =
                descramble(toCharBuffer(""));
        tooltipKey =
                descramble(toCharBuffer(""));

        dialogTitleKey =
                descramble(toCharBuffer(""));
    }

    // single-character strings get an extra XOR before decoding
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // For a one-character input, the net mask at index 0 is 117 ^ 118 = 3.
            chars[0] ^= 117;
        }
        return chars;
    }

    // XOR-decodes a string constant with a five-value rolling key
    private static String descramble(char[] scrambledChars) {
        // Decodes in place on the fresh array from toCharBuffer.
        char[] c = scrambledChars;
        int i = 0, size = c.length;
        while (i < size) {
            char c1 = c[i];
            switch (i % 5) {
                case 0:
                    c1 ^= 118;
                    break;
                case 1:
                    c1 ^= 71;
                    break;
                case 2:
                    c1 ^= 66;
                    break;
                case 3:
                    c1 ^= 29;
                    break;
                default:
                    c1 ^= 117;
                    break;
            }
            c[i++] = c1;
        }
        return new String(c).intern();
    }
}
