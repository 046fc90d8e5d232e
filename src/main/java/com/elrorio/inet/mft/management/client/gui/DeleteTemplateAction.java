/*
 * Deletes the account template selected in a sorted table. The view row is mapped to a model row
 * through the TableSorter, the user confirms, and DeleteAccountTemplateTask then runs through
 * TaskPerformer. After that the row is removed from the template model and an
 * AccountTemplatesChangedEvent carries the remaining templates; any failure is reported as an
 * ErrorEvent.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.DeleteAccountTemplateTask;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.task.AbstractTask;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteTemplateAction extends ContextAction {

    private final JTable               table;
    private final AccountTemplateTableModel templateList;
    private final String               connectionName;
    /**
     * Index 4 is the action name and index 3 its description; index 2 is the task title, and
     * indexes 1 and 0 feed the confirmation dialog.
     */
    private static final String        strings[] = {
            descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer(""))};

    /**
     * All three references are required and each is asserted non-null.
     */
    public DeleteTemplateAction(EventContext aEventContext, String aConnectionName,
                                JTable aTable, AccountTemplateTableModel aTemplateList) {
        super(aEventContext, strings[4], strings[3]);
        Assert.notNull(aTable);
        table = aTable;
        Assert.notNull(aTemplateList);
        templateList = aTemplateList;
        Assert.notNull(aConnectionName);
        connectionName = aConnectionName;
    }

    public void actionPerformed(ActionEvent actionEvent) {

        // -1 means no row is selected, so the action does nothing.
        int index = table.getSelectedRow();
        if (index == -1) {
            return;
        }

        // The table's model must be a TableSorter over templateList. Sorting reorders rows, so the
        // view index has to be converted: for example, view row 0 may be model row 3.
        TableSorter sorter = (TableSorter) table.getModel();
        index = sorter.modelIndex(index);
        AccountTemplate targetTemplate = templateList.getTemplate(index);
        if (!confirmDelete(targetTemplate)) {
            return;
        }

        try {
            // The server task runs before the local removal, so if it throws, the list is left
            // unchanged and only the error is shown.
            runDeleteTask(targetTemplate);
            templateList.removeTemplate(index);
            new AccountTemplatesChangedEvent(
                context,
                connectionName,
                templateList.getTemplates()).fire();
        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
            return;
        }
    }

    /**
     * Runs a single-task TaskPerformer under the localized title; start declares
     * ExecutionException, which propagates to actionPerformed's handler.
     */
    private void runDeleteTask(AccountTemplate template) throws TaskPerformer.ExecutionException {
        new TaskPerformer(
            new StringResource(context, strings[2]).toString(),
            true,
            new AbstractTask[] {new DeleteAccountTemplateTask(context, connectionName, template.getName())}).start();
    }

    /**
     * Shows the template's name in the confirmation dialog; a true result lets the deletion go
     * ahead.
     */
    private boolean confirmDelete(AccountTemplate template) {
        return new Confirmation(context, strings[1], strings[0]).show(template.getName());
    }

    /**
     * Same single-character handling as the other action classes in this package, with its own XOR
     * value.
     */
    private static char[] toCharBuffer(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }

        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by its index mod 5, then interns the
     * result.
     */
    private static String descramble(char[] stringChars) {
        char[] charArray = stringChars;
        int arrayLength = charArray.length;
        for (int charIndex = 0; arrayLength > charIndex; charIndex++) {
            char currentChar = charArray[charIndex];
            int decodedChar;
            switch (charIndex % 5) {
                case 0:
                    decodedChar = 110;
                    break;
                case 1:
                    decodedChar = 62;
                    break;
                case 2:
                    decodedChar = 106;
                    break;
                case 3:
                    decodedChar = 16;
                    break;
                default:
                    decodedChar = 90;
                    break;
            }

            charArray[charIndex] = (char) (currentChar ^ decodedChar);
        }

        return new String(charArray).intern();
    }
}
