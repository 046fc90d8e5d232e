/*
 * Removes the trigger in the selected table row after the user confirms a prompt that names it.
 * Nothing happens when no row is selected or the user declines.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.Trigger;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class RemoveTriggerAction extends ContextAction {
    
    private static final String actionName;
    private static final String actionDescription;

    private static final String confirmTitle;
    private static final String confirmMessage;

    private final JTable table;


    /**
     * The table is required. Its model must be a TriggerTableModel, because actionPerformed casts
     * it.
     */
    public RemoveTriggerAction(EventContext context, JTable table) {
        super(context, actionName, actionDescription);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent event) {
        // JTable returns -1 when no row is selected, which ends the action before any prompt
        // appears.
        int row = table.getSelectedRow();
        if (row == -1)
            return;

        TriggerTableModel model = (TriggerTableModel)table.getModel();
        // The selected row index is passed straight to the model both for the lookup and for the
        // removal.
        if (confirmRemoval(model.getTrigger(row)))
            model.removeTrigger(row);
    }

    private boolean confirmRemoval(Trigger trigger) {
        // The trigger's name is the argument to the confirmation message. The user's answer
        // decides whether the removal happens.
        return new Confirmation(context, confirmTitle, confirmMessage).show(trigger.getName());
    }

    static {
        // The resource keys for the action and the confirmation are built once at class load.
        actionName = descramble(toCharBuffer(""));
        actionDescription = descramble(toCharBuffer(""));
        confirmTitle = descramble(toCharBuffer(""));
        confirmMessage = descramble(toCharBuffer(""));
    }

    /**
     * Copies the literal into a mutable array. Only a one-character input gets an extra XOR before
     * descramble runs.
     */
    private static char[] toCharBuffer(String s) {
        char[] buffer = s.toCharArray();
        if (buffer.length == 1)
            buffer[0] ^= 'U';
        return buffer;
    }

    // Reverses the XOR encoding of the string constants
    private static String descramble(char[] buffer) {
        // XORs each character with the key for its position modulo 5, then interns the result.
        for (int a = 0, n = buffer.length; a < n; a++) {
            buffer[a] ^=
                (a % 5 == 0) ? '_' :
                (a % 5 == 1) ? '~' :
                (a % 5 == 2) ? '+' :
                (a % 5 == 3) ? '=' : 'U';
        }
        return new String(buffer).intern();
    }
}
