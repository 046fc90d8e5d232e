/*
 * Lets the user create an account in a dialog, and keeps reopening the dialog until the account is
 * saved or the dialog is cancelled. actionPerformed gathers group names, groups, keystore aliases,
 * resource roots and templates, and builds an AccountEditor inside a StandardDialog. Each time the
 * dialog is confirmed, the built account is checked against accountRepository and validated with
 * the entered password. It is then loaded through LoadAccountTask and only then added to the
 * repository. Validation failures arrive as KeyPairEntry and are turned into notifications by
 * showErrors and buildErrorMessage; any other failure fires an ErrorEvent and the dialog is shown
 * again.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CreateAccountAction extends ContextAction {

    /**
     * Checked for an existing account before validation, and receives the new account only after
     * LoadAccountTask has succeeded.
     */
    private final AccountQuotaTableModel accountRepository;
    private final String accountName;
    /**
     * Supplies the account templates offered in the editor each time the action runs.
     */
    private final AccountTemplateTableModel callback;
    /**
     * Text keys used by index throughout the class; all 13 entries are built once at class
     * initialisation by passing each constant through toCharBuffer and then decodeStrings.
     */
    private static final String[] labels = new String[] {decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer("")), decodeStrings(toCharBuffer(""))};


    public CreateAccountAction(EventContext context, String accountName, AccountQuotaTableModel accountRepository,
            AccountTemplateTableModel callback) {
        // Entries 5 and 6 of labels go to the superclass constructor, and every argument is
        // asserted non-null before it is stored.
        super(context, labels[5], labels[6]);
        Assert.notNull(accountRepository);
        this.accountRepository = accountRepository;
        Assert.notNull(accountName);
        this.accountName = accountName;
        Assert.notNull(callback);
        this.callback = callback;
    }

    public void actionPerformed(ActionEvent e) {
        // Read once per invocation; when it is zero, a duplicate login sends the user straight
        // back to the dialog instead of continuing to validation.
        int op = BuildFlags.flags;
        try {
            String[] groupNames = BuildFlags.listAliases(accountName, context);
            Group[] groups = BuildFlags.loadGroups(accountName, context);
            KeystoreSettings ks = KeystoreSettings.load(context);
            String[] roots = new ResourceLister(context, accountName)
                    .load().getNames();
            // The aliases offered combine certificate aliases and public key aliases from the
            // keystore settings.
            AccountEditor ui = new AccountEditor(context, groupNames, groups, collectAliases(ks), roots,
                    callback.getTemplates());
            StandardDialog dialog = new StandardDialog(null, new StringResource(context, labels[4]).toString(),
                    ui, context);
            dialog.setPacked(false);
            // Packing is turned off so that this fixed 750 by 550 size is the one that applies.
            dialog.setSize(new Dimension(750, 550));
            // runDialog returns true only when the dialog was cancelled, so the loop body runs
            // once per confirmation. The same ui instance is reused, so the user's earlier input
            // stays in the editor when the dialog is shown again after an error.
            while (!runDialog(dialog)) {
                Account account = ui.buildAccount();
                if (accountRepository.containsAccount(account)) {
                    showLoginNotification(account);
                    if (op == 0) {
                        continue;
                    }
                }
                try {
                    new AccountValidator(context, accountName, account,
                            ui.getPassword(), false).validate();
                    // The password is set only after validation passes; a KeyPairEntry thrown by
                    // validate leaves the account without it.
                    account.setPassword(ui.getPassword());
                    new LoadAccountTask(context, accountName, account)
                            .startAndCheck();
                    // Reached only after the load task has succeeded, so the repository never
                    // holds an account whose load failed.
                    accountRepository.addAccount(account);
                    return;
                } catch (KeyPairEntry f) {
                    // Both catch branches fall through to the loop, which shows the dialog again
                    // instead of ending the action.
                    showErrors(f);
                } catch (Throwable th) {
                    new ErrorEvent(context, th, true).fire();
                }
            }
            return;
        } catch (Throwable th) {
            new ErrorEvent(context, th, true).fire();
            return;
        }
    }

    private void showErrors(KeyPairEntry f) {
        int op = BuildFlags.flags;
        // Picks one notification according to which errors are present: both together use
        // labels[2] with two arguments, a login error alone uses labels[0], and password errors
        // alone use labels[3].
        if (f.getLoginError() != null && f.hasPasswordErrors()) {
            new Notification(context, labels[1], labels[2]).show(
                    new Object[]{f.getLoginError(), buildErrorMessage(f)});
            if ((op == 0)) return;
        }
        if (f.getLoginError() != null) {
            new Notification(context, labels[1], labels[0])
                    .show(new Object[]{f.getLoginError()});
            if ((op == 0)) return;
        }
        if (f.hasPasswordErrors()) {
            new Notification(context, labels[1], labels[3]).show(new Object[]{buildErrorMessage(f)});
        }
    }

    /**
     * Joins the message for each failed password rule in a fixed order (length, characters,
     * digits, non-alphanumeric), putting labels[12] before every entry except the first. For
     * example, a password that is too short and has no digits gives "<short
     * text><separator><digits text>". It returns an empty string when no rule flag is set.
     */
    private String buildErrorMessage(KeyPairEntry f) {
        StringBuffer msgBuffer = new StringBuffer();
        if (f.isPasswordTooShort()) {
            msgBuffer.append(new StringResource(context, labels[11]));
        }
        if (f.isPasswordMissingCharacters()) {
            msgBuffer.append(
                    (msgBuffer.length() > 0) ? labels[12] : "")
                    .append(new StringResource(context, labels[10]));
        }
        if (f.isPasswordMissingDigits()) {
            msgBuffer.append(
                    (msgBuffer.length() > 0) ? labels[12] : "")
                    .append(new StringResource(context, labels[9]));
        }
        if (f.isPasswordMissingNonAlphaNumeric()) {
            msgBuffer.append(
                    (msgBuffer.length() > 0) ? labels[12] : "")
                    .append(new StringResource(context, labels[8]));
        }
        return msgBuffer.toString();
    }

    private boolean runDialog(StandardDialog dialog) {
        dialog.setVisible(true);
        // The dialog is disposed before its state is read, and the same instance is shown again on
        // the next loop pass.
        dialog.dispose();
        return dialog.isCanceled();
    }

    private void showLoginNotification(Account account) {
        new Notification(context, labels[1], labels[7]).show(account.getLogin());
    }

    private String[] collectAliases(KeystoreSettings ks) {
        // Certificate aliases come first, followed by public key aliases; duplicates are kept. For
        // example, two certificate aliases and one key alias give three entries.
        List aliases = new ArrayList(Arrays.asList(ks.getCertificateMap().getAliases()));
        aliases.addAll(Arrays.asList(ks.getPublicKeyMap().getAliases()));
        return (String[]) aliases.toArray(new String[aliases.size()]);
    }

    // Decodes the obfuscated string constants.
    private static char[] toCharBuffer(String _toDecode) {
        char[] _buff = _toDecode.toCharArray();
        // A one-character input gets an extra XOR here, on top of the XOR that decodeStrings
        // applies at index 0.
        if (_buff.length == 1) _buff[0] = (char) (_buff[0] ^ 0x48);
        return _buff;
    }

    private static String decodeStrings(char[] _buff) {
        int _key = 0;
        for (int i = 0, len = _buff.length; i < len; i += 1) {
            // Picks the key from a cycle of five keys by index modulo 5; index 7, for example,
            // uses the case 2 key.
            switch (i % 5) {
                case 0:
                    _key = 0x7A;
                    break;
                case 1:
                    _key = 0x24;
                    break;
                case 2:
                    _key = 0x47;
                    break;
                case 3:
                    _key = 0x65;
                    break;
                default:
                    _key = 0x48;
            }
            _buff[i] = ((char) (_buff[i] ^ _key));
        }
        // The buffer is changed in place, and interning the result makes equal decoded constants
        // share one String instance.
        return new String(_buff).intern();
    }
}
