/*
 * Dialog that shows the given strings in a single-selection list, preselects the first entry, and
 * returns the chosen value's text from getSelection. Its title is a resource key resolved at
 * construction, and a fixed size replaces packing. A KeyStorePanel built around the dialog listens
 * for mouse events on the list. invokeOk gives other classes a static way to run the dialog's OK
 * handling.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.windows.StandardDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class ListSelectionDialog extends StandardDialog {
    private final JList list;
    private static final String title;
    private static final Dimension size;
    /**
     * BorderLayout constraint used when adding the scroll pane to the content panel.
     */
    private static final String scrollConstraints = decode(prepare(""));

    static {
        title = decode(prepare(""));
        // Fixed 400 by 270 pixel size applied after packing is switched off.
        size = new Dimension(400, 270);
    }

    public ListSelectionDialog(EventContext context, String[] values) {
        super((Frame)null, (new StringResource(context, title)).toString(), new JPanel(new BorderLayout()), context);
        this.list = new JList(values);
        // 0 is ListSelectionModel.SINGLE_SELECTION, so at most one value can be chosen.
        this.list.setSelectionMode(0);
        // Preselecting index 0 gives getSelection a value whenever the array is non-empty; with an
        // empty array nothing is selected and getSelection throws NullPointerException.
        this.list.setSelectedIndex(0);
        this.list.addMouseListener(new KeyStorePanel(this));
        this.getContent().add(new JScrollPane(this.list), scrollConstraints);
        // packed is cleared here and an explicit size is set next.
        this.packed = false;
        this.setSize(size);
        // 2 is WindowConstants.DISPOSE_ON_CLOSE, so closing the window disposes the dialog.
        this.setDefaultCloseOperation(2);
    }

    public String getSelection() {
        // Returns toString of the selected value; a null selection throws NullPointerException.
        return "" + this.list.getSelectedValue().toString() + "";
    }

    static void invokeOk(ListSelectionDialog dialog) {
        // Static entry point for running the dialog's OK handling from code that holds a reference
        // to it.
        dialog.onOKAction();
    }

    // Decodes the masked string constants of this class
    private static char[] prepare(String s) {
        // One-character input gets an extra XOR first; other lengths pass through as a new array.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2e;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        // XORs each char with a key picked by its index modulo 5, then interns the result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 4;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 61;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
