/*
 * Context action that deletes the entry currently selected in a KeyStorePanel2 after the user
 * confirms. With no selection it does nothing. Otherwise it shows a Confirmation built from the
 * class's title and message, passing the entry alias, and removes the entry from the panel only
 * when show returns true.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Confirmation;

import java.awt.event.ActionEvent;

final class DeleteConfirmAction extends ContextAction {

    private static final String title = descramble(toCharBuffer(""));
    private static final String description = descramble(toCharBuffer(""));
    private static final String confirmTitle =
            descramble(toCharBuffer(""));
    private static final String confirmMessage = descramble(toCharBuffer(""));

    /**
     * Required non-null; it is both the source of the selection and the target of the removal.
     */
    private final KeyStorePanel2 panel;

    public DeleteConfirmAction(EventContext ctx, KeyStorePanel2 panel) {
        super(ctx, title, description);
        Assert.notNull(panel);
        this.panel = panel;
    }

    /**
     * The selection is read once, so the entry removed is the one named in the confirmation even
     * if the selection changes while the dialog is open.
     */
    public void actionPerformed(ActionEvent e) {
        KeyStoreEntry entry = panel.getSelectedEntry();
        if (entry == null) {
            return;
        }
        if (confirm(entry.getAlias())) {
            panel.removeEntry(entry);
        }
    }

    /**
     * A new Confirmation is built on every call; the alias goes to show, and its boolean result is
     * returned unchanged.
     */
    private boolean confirm(String entryName) {
        return new Confirmation(context, confirmTitle, confirmMessage).show(entryName);
    }

    /**
     * Only a one-char input has its char XORed with 0x6c; other lengths are returned as they are.
     */
    private static char[] toCharBuffer(String input) {
        char[] buf = input.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= 0x6c;
        }
        return buf;
    }

    /**
     * Each char is XORed in place with 26, 98, 89, 76 or 108 chosen by index mod 5, for example
     * index 3 uses 76; the result is interned.
     */
    private static String descramble(char[] buf) {
        for (int i = 0, n = buf.length; n > i; i++) {
            int shiftValue = 0;
            switch (i % 5) {
                case 0:
                    shiftValue = 26;
                    break;
                case 1:
                    shiftValue = 98;
                    break;
                case 2:
                    shiftValue = 89;
                    break;
                case 3:
                    shiftValue = 76;
                    break;
                default:
                    shiftValue = 108;
                    break;
            }
            buf[i] ^= shiftValue;
        }
        return new String(buf).intern();
    }
}
