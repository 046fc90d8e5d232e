/*
 * Context action that removes the selected row's action from a PropertyTableModel after the user
 * confirms. actionPerformed reads the selection and looks up that row's ActionContext. It then
 * asks a Confirmation dialog, passing a short display name built from the action class name. The
 * row is removed only when show returns true, and the table's model must be a PropertyTableModel
 * or the cast fails.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class ConfirmDeleteAction extends ContextAction {

    private static final String NAME_KEY = descramble(toCharBuffer(""));

    private static final String DESCRIPTION_KEY = descramble(toCharBuffer(""));

    private static final String CONFIRM_TITLE_KEY = descramble(toCharBuffer(""));
    private static final String CONFIRM_MESSAGE_KEY = descramble(toCharBuffer(""));

    private final JTable table;

    public ConfirmDeleteAction(EventContext context, JTable table) {
        super(context, NAME_KEY, DESCRIPTION_KEY);

        Assert.notNull(table);
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        // The selected view row is passed to the model unchanged as its index; -1 means nothing is
        // selected, and the action then does nothing.
        int modelIndex = table.getSelectedRow();
        if (-1 == modelIndex) return;

        PropertyTableModel model = (PropertyTableModel) table.getModel();
        if (confirmDelete(model.getActionContext(modelIndex))) model.removeAction(modelIndex);
    }

    private boolean confirmDelete(ActionContext actionContext) {
        return new Confirmation(context, CONFIRM_TITLE_KEY,
                CONFIRM_MESSAGE_KEY).show(getActionName(actionContext));
    }

    private String getActionName(ActionContext actionContext) {
        // The simple name is the part after the last dot, so a.b.CopyAction gives CopyAction; with
        // no dot, lastIndexOf returns -1 and the whole name is kept. The two replaceAll calls
        // treat replacements[1] and [3] as regular expressions and substitute [0] and [2] for
        // them.
        String name = actionContext.getActionClass().getName();
        return name.substring(name.lastIndexOf('.') + 1).
                replaceAll(replacements[1], replacements[0]).
                replaceAll(replacements[3], replacements[2]);
    }

    private final static String[] replacements = new String[]{
            descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer("")),
            descramble(toCharBuffer(""))
    };

    private static char[] toCharBuffer(String str) {
        char[] clear = str.toCharArray();
        if (clear.length == 1) clear[0] ^= 121;
        return clear;
    }

    private static String descramble(char[] ciphered) {
        char[] plain = ciphered;
        for (int i = 0, plainLength = plain.length; i < plainLength; i++) {
            // XORs each char in place with a key that repeats every five positions and interns the
            // result; toCharBuffer changes its input only when it is exactly one character long.
            plain[i] ^= (char) (0 == i % 5 ? 109 : 1 == i % 5 ? 63 : 2 == i % 5 ? 3 : 3 == i % 5 ? 69 : 121);
        }
        return new String(plain).intern();
    }
}
