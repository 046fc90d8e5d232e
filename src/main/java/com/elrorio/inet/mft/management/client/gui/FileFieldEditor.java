/*
 * Edits a file-path property as a text field with a browse button that opens a file chooser
 * limited to plain files. The text field holds the value: getValue and setValue read and write its
 * text directly. It starts from the default that the property descriptor's FileField type
 * supplies, and loadDefaultValue can restore that default later. The three text keys are decoded
 * once when the class loads and are then looked up through StringResource in the constructor.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.FileField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class FileFieldEditor extends BuildFlags2 {

    /**
     * Each key is decoded at class initialisation by running decodeChars and then decodeString. It
     * is only a lookup key: the visible text comes from StringResource against the editor's
     * context.
     */
    private static final String chooserTitleKey = decodeString(decodeChars(""));
    private static final String buttonTextKey = decodeString(decodeChars(""));
    private static final String mnemonicKey = decodeString(decodeChars(""));
    /**
     * Sets the preferred width of the field in columns; the horizontal fill set below can still
     * stretch it wider.
     */
    private static final int textColumns = 20;

    private final JTextField pathField = new JTextField(textColumns);

    public FileFieldEditor(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        // Runs before any layout, so the field already shows the descriptor's default; it depends
        // on the superclass constructor having set propertyDescriptor.
        loadDefaultValue();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(
                new StringResource(this.context, chooserTitleKey).toString());
        // FILES_ONLY keeps directories from being chosen in the dialog.
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // The mnemonic is the first character of the resource text, so charAt(0) needs that text
        // to be non-empty or it throws StringIndexOutOfBoundsException.
        JButton browse = new JButton(
                new BrowseAction(new StringResource(this.context, buttonTextKey).toString(),
                        new StringResource(this.context, mnemonicKey).toString().charAt(0),
                        chooser,
                        pathField));
        addLabel(label);
        // The field sits in row 1, column 0 with weight 1.0 and horizontal fill, so it takes all
        // extra width, while the browse button in column 1 keeps its preferred size.
        add(pathField, new GBC().setGridX(0)
                .setGridY(1)
                .setWeightX(1.0)
                .setInsets(5, 0, 0, 0)
                .setFill(GridBagConstraints.HORIZONTAL)
                .setAnchor(GridBagConstraints.WEST));
        add(browse, new GBC().setGridX(1)
                .setGridY(1)
                .setInsets(5, 5, 0, 0)
                .setAnchor(GridBagConstraints.WEST));
    }

    @Override
    public String getValue() {
        return pathField.getText();
    }

    @Override
    public void setValue(String value) {
        pathField.setText(value);
    }

    @Override
    public void loadDefaultValue() {
        // The cast needs the descriptor's field type to be a FileField; any other type throws
        // ClassCastException here.
        FileField type = (FileField) super.propertyDescriptor.getFieldType();
        pathField.setText(type.getDefaultValue());
    }

    // Flips the first character of a string shorter than two characters before decoding.
    private static char[] decodeChars(String value) {
        // For a one-character input the character is XORed with 27 here and again in decodeString,
        // which uses 114 at index 0, so it ends up as c ^ 27 ^ 114.
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 27;
        }
        return chars;
    }

    // Removes the repeating five-character XOR mask from an encoded string constant.
    private static String decodeString(char[] chars) {
        for (int index = 0; chars.length > index; index++) {
            char key;
            // The key is picked by index % 5, so index 5 reuses the key for index 0. For example,
            // index 7 gives 7 % 5 = 2 and uses 43.
            switch (index % 5) {
                case 0:
                    key = 114;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
