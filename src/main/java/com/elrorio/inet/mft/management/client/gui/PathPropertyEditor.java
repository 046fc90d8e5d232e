package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.GBC;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.types.PathField;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

public final class PathPropertyEditor extends BuildFlags2 {

    private static final String buttonTextKey = decodeString(encodeChars(""));
    private static final String mnemonicKey = decodeString(encodeChars(""));
    private static final String chooserTitleKey = decodeString(encodeChars(""));


    private static final int columns = 20;
    private final JTextField pathField = new JTextField(columns);

    public PathPropertyEditor(EventContext context, PropertyDescriptor propertyDescriptor) {
        super(context, propertyDescriptor);
        loadDefaultValue();
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(new StringResource(this.context, chooserTitleKey).toString());
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        JButton browseButton =
                new JButton(new BrowseAction(new StringResource(this.context, buttonTextKey).toString(), new StringResource(this.context, mnemonicKey).toString().charAt(0), chooser, pathField));
        addLabel(label);
        add(pathField, new GBC().setGridX(0).setGridY(1).setWeightX(1D).setInsets(5, 0, 0, 0).setFill(GridBagConstraints.HORIZONTAL).setAnchor(GridBagConstraints.WEST));
        add(browseButton, new GBC().setGridX(1).setGridY(1).setInsets(5, 5, 0, 0).setAnchor(GridBagConstraints.WEST));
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
        PathField pathField = (PathField) propertyDescriptor.getFieldType();
        this.pathField.setText(pathField.getDefaultValue());
    }

    // Splits the literal into chars; a single char gets an extra xor
    private static char[] encodeChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5d;
        }
        return chars;
    }

    // Xors every char with a five-char rotating key
    private static String decodeString(char[] chars) {
        for (int i = 0, charsLength = chars.length; i < charsLength; i++) {
            char aChar = chars[i];

            char newChar = '\u0000';
            switch (i % 5) {
                case 0:
                    newChar = (char) 0x2f;
                    break;
                case 1:
                    newChar = (char) 0x4f;
                    break;
                case 2:
                    newChar = (char) 0x3e;
                    break;
                case 3:
                    newChar = (char) 0x5f;
                    break;
                default:
                    newChar = (char) 0x5d;
                    break;
            }
            chars[i] = (char) (aChar ^ newChar);
        }
        return new String(chars).intern();
    }
}
