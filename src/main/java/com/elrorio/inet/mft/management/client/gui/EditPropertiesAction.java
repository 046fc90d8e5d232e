/*
 * Edits the ActionContext of the selected row of a PropertyTableModel-backed table in an
 * ActionContextDialog. configure must supply the class and its property list before the action
 * fires; until then both fields are null and are passed to the dialog as they are. A cancelled
 * dialog leaves the row untouched.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.workflow.ActionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.reflection.ObjectProperty;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class EditPropertiesAction extends ContextAction {

    private static final String  name        = descramble(toCharBuffer(""));
    private static final String  description = descramble(toCharBuffer(""));
    private final JTable         table;

    /**
     * Set only by configure and passed to each dialog this action opens.
     */
    private ObjectProperty[]     properties;

    private Class                type;

    public EditPropertiesAction(EventContext aEventContext, JTable aTable) {
        super(aEventContext, name, description);
        Assert.notNull(aTable);
        table = aTable;
    }

    public void configure(Class aClass, ObjectProperty[] someProperties) {
        Assert.notNull(aClass);
        type = aClass;
        Assert.notNull(someProperties);
        properties = someProperties;
    }

    public void actionPerformed(ActionEvent actionEvent) {

        // With no selection (-1) nothing is opened.
        int index = table.getSelectedRow();
        if (index == -1) {
            return;
        }

        // The row index is used directly against the model, so the table must not reorder rows
        // between view and model.
        PropertyTableModel model = (PropertyTableModel) table.getModel();
        ActionContext context = model.getActionContext(index);
        ActionContextDialog dialog = new ActionContextDialog(this.context, context, type, properties);
        // A cancel leaves the row alone; otherwise the edited context from the dialog is written
        // back to the same row.
        if (showDialog(dialog)) {
            return;
        }

        model.setActionContext(index, dialog.getActionContext());
    }

    /**
     * Shows and then disposes the dialog and returns true when it was cancelled; the caller reads
     * the edited context only after disposal.
     */
    private boolean showDialog(ActionContextDialog dialog) {
        dialog.setVisible(true);
        dialog.dispose();
        return dialog.isCanceled();
    }

    private static char[] toCharBuffer(String toConvert) {
        char[] chars = toConvert.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by its index mod 5, then interns the
     * result.
     */
    private static String descramble(char[] encrypted) {
        char[] charArray = encrypted;
        int length = charArray.length;
        for (int index = 0; length > index; index++) {
            char oldChar = charArray[index];
            int decoded;
            switch (index % 5) {
                case 0:
                    decoded = 14;
                    break;
                case 1:
                    decoded = 69;
                    break;
                case 2:
                    decoded = 86;
                    break;
                case 3:
                    decoded = 46;
                    break;
                default:
                    decoded = 72;
                    break;
            }

            charArray[index] = (char) (oldChar ^ decoded);
        }

        return new String(charArray).intern();
    }
}
