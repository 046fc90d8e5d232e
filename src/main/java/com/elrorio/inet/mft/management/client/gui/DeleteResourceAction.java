/*
 * Removes the resource selected in a sortable table after the user confirms. The selected view row
 * is mapped through the TableSorter to a model row, the descriptor is fetched from the
 * ResourceTableModel, and ConnectTask2 is run for the owner and resource name before the row is
 * dropped from the model. Any failure of that call is fired as an ErrorEvent and the row stays.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;
import com.elrorio.util.gui.tools.TableSorter;
import com.elrorio.util.resources.ResourceDescriptor;

import java.awt.event.ActionEvent;

import javax.swing.JTable;

final class DeleteResourceAction extends ContextAction {

    /**
     * Entries 0 and 1 are the confirmation texts; 2 and 3 go to the superclass constructor.
     */
    private static final String[] strings = new String[] {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private final JTable resourceTable;
    private final ResourceTableModel resourceList;
    private final String ownerName;

    public DeleteResourceAction(EventContext ctx, String ownerName, JTable resourceTable, ResourceTableModel resourceList) {
        super(ctx, strings[3], strings[2]);
        Assert.notNull(resourceTable);
        this.resourceTable = resourceTable;

        Assert.notNull(ownerName);
        this.ownerName = ownerName;

        Assert.notNull(resourceList);
        this.resourceList = resourceList;
    }

    public void actionPerformed(ActionEvent e) {
        int rowIndex = resourceTable.getSelectedRow();
        // -1 means no row is selected, so nothing happens.
        if (rowIndex == -1) {
            return;
        }
        // The table's model must be a TableSorter, otherwise this cast throws outside the try
        // below; the view row must be converted because sorting reorders rows.
        TableSorter sorter = (TableSorter) resourceTable.getModel();
        int modelIndex = sorter.modelIndex(rowIndex);
        ResourceDescriptor descriptor = resourceList.getDescriptor(modelIndex);
        // A declined confirmation returns before any remote call.
        if (!confirmDelete(descriptor)) {
            return;
        }

        try {
            // Waits for the call, so the row is removed from the model only after it returns
            // without an exception.
            new ConnectTask2(context, ownerName, descriptor.getName()).connectAndWait();
            resourceList.removeDescriptor(modelIndex);
        } catch (Throwable t) {
            new ErrorEvent(context, t, true).fire();
        }
    }

    private boolean confirmDelete(ResourceDescriptor descriptor) {
        // Shows the dialog with the descriptor as its argument and returns the user's answer.
        return new Confirmation(
                context,
                strings[0],
                strings[1])
                .show(descriptor);
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        // A single character is XORed with this file's default-branch value; longer strings are
        // left for decode alone.
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Position modulo 5 chooses one of five XOR values for each character.
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
