/*
 * Swing action that opens a file chooser and writes the absolute path of the approved file into a
 * text field. It remembers the last approved file and, on the next invocation, points the chooser
 * at it if it still exists on disk. The four-argument constructor also stores a title and a
 * mnemonic under action property keys taken from the strings table.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public class BrowseAction extends AbstractAction {

    private final JFileChooser chooser;
    private final JTextField pathField;
    /**
     * Null until the user first approves a selection; only a new approval replaces it, so
     * cancelling keeps the previous file.
     */
    private File selectedFile;

    public BrowseAction(JFileChooser chooser, JTextField pathField) {
        Assert.notNull(chooser);
        Assert.notNull(pathField);
        this.chooser = chooser;
        this.pathField = pathField;
        this.selectedFile = null;
    }

    /**
     * The mnemonic char is boxed as an Integer holding its character code, and the property keys
     * come from strings[0] and strings[1].
     */
    public BrowseAction(String title, char mnemonic, JFileChooser chooser, JTextField pathField) {
        this(chooser, pathField);
        putValue(strings[0], title);
        putValue(strings[1], new Integer(mnemonic));
    }

    /**
     * Passing a plain file to setCurrentDirectory makes JFileChooser open in that file's parent
     * directory; cancelling the dialog leaves both the field and selectedFile unchanged.
     */
    public void actionPerformed(ActionEvent e) {
        if (selectedFile != null && selectedFile.exists()) {
            chooser.setCurrentDirectory(selectedFile);
        }
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            selectedFile = chooser.getSelectedFile();
            pathField.setText(selectedFile.getAbsolutePath());
        }
    }

    /**
     * Initialised at class load, before any constructor can read it.
     */
    private static final String[] strings = {
        fromXorChars(toXorChars("")),
        fromXorChars(toXorChars("")),
    };

    /**
     * Only a one-char literal is changed, by XOR with 0x56; other lengths are returned as they
     * are.
     */
    private static char[] toXorChars(String literal) {
        char[] chars = literal.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    /**
     * XORs each char in place with 7, 104, 52, 23 or 86 according to its index mod 5, so index 5
     * starts the cycle again with 7; the result is interned.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0, l = chars.length; l > i; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 104;
                    break;
                case 2:
                    mask = 52;
                    break;
                case 3:
                    mask = 23;
                    break;
                default:
                    mask = 86;
                    break;
            }
            chars[i] ^= mask;
        }
        return new String(chars).intern();
    }

}
