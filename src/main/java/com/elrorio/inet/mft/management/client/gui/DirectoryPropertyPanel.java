/*
 * Edits a directory-valued property as a text field next to a browse button that opens a chooser
 * limited to directories. The text field holds the panel's value: getValue and setValue read and
 * write it, and loadDefaultValue fills it from the descriptor's DirectoryField default. The
 * constructor builds the field, loads the default, then builds the chooser and button and lays
 * them out on one row. The resource keys are decoded once during class initialisation by XOR-ing
 * each character with a position-based key.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.DirectoryField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class DirectoryPropertyPanel extends BuildFlags2 {

    private static final String titleKey = decodeChars(stringToChars(""));
    /**
     * Assigned in the static block at the end of the class rather than inline. Static
     * initialisation runs in textual order, so this key is set after titleKey and mnemonicKey.
     */
    private static final String buttonKey;
    private static final String mnemonicKey = decodeChars(stringToChars(""));
    private static final int TEXT_FIELD_COLUMNS = 20;

    private final JTextField pathField;

    public DirectoryPropertyPanel(EventContext context, PropertyDescriptor descriptor) {
        super(context, descriptor);
        pathField = new JTextField(TEXT_FIELD_COLUMNS);
        // Must come after pathField is created, because loadDefaultValue writes into it.
        loadDefaultValue();
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle(new StringResource(context, titleKey).toString());
        fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        // The mnemonic is the first character of the resolved mnemonic resource.
        JButton browseButton = new JButton(new BrowseAction(new StringResource(context, buttonKey).toString(),
            new StringResource(context, mnemonicKey).toString().charAt(0), fileChooser, pathField));
        addLabel(label);
        // The field sits in column 0 of row 1 and takes all extra width (weightX 1.0, horizontal
        // fill), while the button in column 1 keeps its natural size.
        add(pathField, new GBC().
            setGridX(0).setGridY(1).
            setWeightX(1.0).
            setInsets(5, 0, 0, 0).
            setFill(GridBagConstraints.HORIZONTAL).
            setAnchor(GridBagConstraints.WEST));
        add(browseButton, new GBC().
            setGridX(1).setGridY(1).
            setInsets(5, 5, 0, 0).
            setAnchor(GridBagConstraints.WEST));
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
        // This assumes the descriptor's field type is a DirectoryField; any other type throws
        // ClassCastException here.
        DirectoryField directoryField = (DirectoryField)propertyDescriptor.getFieldType();
        pathField.setText(directoryField.getDefaultValue());
    }

    /**
     * For a one-character input the character is XOR-ed with 17 here and then with 87 at position
     * 0 in decodeChars, a combined mask of 70.
     */
    private static char[] stringToChars(String s) {
        char[] chars = s.toCharArray();
                    if (chars.length == 1)
                        chars[0] ^= 17;
                    return chars;
    }

    /**
     * The key cycles every five positions by i % 5; for example, position 7 gives 7 % 5 = 2, so it
     * is XOR-ed with 98. The array is changed in place, and the result is interned.
     */
    private static String decodeChars(char[] array) {
        for (int i = 0, length = array.length; i < length; i++) {
                            array[i] ^= (i % 5 == 0) ? 87 :
                                    (i % 5 == 1) ? 70 :
                                            (i % 5 == 2) ? 98 :
                                                    (i % 5 == 3) ? 82 :
                                                            17;
                        }
                        return new String(array).intern();
    }

    static {
                buttonKey = decodeChars(stringToChars(""));
            }


}
