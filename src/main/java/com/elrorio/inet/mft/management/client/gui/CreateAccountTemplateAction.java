/*
 * Lets the user define a new account template for one account, then records it remotely and in the
 * local table model. actionPerformed gathers the choices the dialog offers (aliases, groups,
 * keystore aliases, resource names) and reopens the dialog until the user cancels or a template is
 * created. A created template goes to a CreateAccountTemplateTask run through TaskPerformer, is
 * added to the shared AccountTemplateTableModel and is announced with an
 * AccountTemplatesChangedEvent. Failures at any stage are fired as ErrorEvents instead of
 * propagating.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.CreateAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.inet.vfs.Group;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class CreateAccountTemplateAction extends ContextAction {

    /**
     * Built once at class load: entries 0 and 1 go to the superclass constructor, 2 is the dialog
     * title, 3 and 4 are the duplicate notification texts and 5 is the task name.
     */
    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    /**
     * Shared with the template table; this action adds to it and reads the whole list back for the
     * change event.
     */
    private final AccountTemplateTableModel accountStore;
    private final String accountName;

    public CreateAccountTemplateAction(EventContext ctx, String accountName, AccountTemplateTableModel accountStore) {
        super(ctx, strings[1], strings[0]);
        Assert.notNull(accountStore);
        this.accountStore = accountStore;

        Assert.notNull(accountName);
        this.accountName = accountName;
    }

	public void actionPerformed(ActionEvent e) {
        // Read once per click: 0 sends the user back to the dialog on a duplicate template, and
        // any other value lets the duplicate be created anyway.
        int flag = BuildFlags.flag;
        try {
            String[] serviceIds = BuildFlags.listAliases(accountName, context);
            Group[] groupIds = BuildFlags.loadGroups(accountName, context);
            KeystoreSettings keystoreSettings = KeystoreSettings.load(context);
            ResourceLister resourceLister = new ResourceLister(context, accountName);
            String resourceClasses[] = resourceLister.load().getNames();

            AccountTemplateDialog dialog = new AccountTemplateDialog(
                context,
                serviceIds,
                groupIds,
                collectAliases(keystoreSettings),
                resourceClasses
            );
            dialog.setTitle(new StringResource(context, strings[2]).toString());

            // Loops until showChooser reports a cancel, so a duplicate or a failed creation simply
            // reopens the dialog.
            while (!showChooser(dialog)) {
                try {
                    AccountTemplate template = dialog.buildTemplate();
                    if (accountStore.containsTemplate(template)) {
                        showNotification(template);
                        if (flag == 0) {
                            continue;
                        }
                    }

                    // The task runs first, so the template reaches the table model and the event
                    // only if the task returned without throwing.
                    runCreateTask(template);
                    accountStore.addTemplate(template);

                    new AccountTemplatesChangedEvent(
                            context,
                            accountName,
                            accountStore.getTemplates()
                    ).fire();

                    return;
                } catch (Throwable t) {
                    // Reports the failure and keeps looping, so the user can correct the entries
                    // and retry.
                    new ErrorEvent(context, t, true).fire();
                }
            }
        } catch (Throwable t) {
            // Catches setup failures, such as loading groups or keystore settings, before any
            // dialog is shown.
            new ErrorEvent(context, t, true).fire();
        }

    }

    private void runCreateTask(final AccountTemplate template)
            throws TaskPerformer.ExecutionException {
        AbstractTask task = new CreateAccountTemplateTask(context, accountName, template);
        String taskName = new StringResource(context, strings[5]).toString();
        TaskPerformer taskPerformer =
                new TaskPerformer(taskName, true, new AbstractTask[]{task});

        // The TaskPerformer is given a single-element task array.
        taskPerformer.start();
    }

    /**
     * Disposes the dialog after setVisible returns and then reads its cancel state, so true means
     * the user cancelled.
     */
    private boolean showChooser(AccountTemplateDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCancelled();
    }

    private void showNotification(AccountTemplate template) {
        new Notification(
                context,
                strings[4],
                strings[3])
                .show(
                        template.getName()
                );
    }

    /**
     * Certificate aliases come first, then public key aliases, and duplicates are kept: ["a","b"]
     * plus ["b"] gives ["a","b","b"].
     */
    private String[] collectAliases(KeystoreSettings settings) {
        List l = new ArrayList(Arrays.asList(settings.getCertificateMap().getAliases()));
        l.addAll(Arrays.asList(settings.getPublicKeyMap().getAliases()));
        return (String[]) l.toArray(new String[l.size()]);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character string is changed here, XORed with the same value decode uses in
        // its default branch; longer strings pass through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x19;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five values picked by its position modulo 5, so
            // positions 0 and 5 share a value.
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 43;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal constants share a single String instance.
        return new String(chars).intern();
    }
}
