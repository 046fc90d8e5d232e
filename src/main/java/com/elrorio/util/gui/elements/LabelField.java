package com.elrorio.util.gui.elements;

import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A text that looks like a label and that the user can select and copy, but not edit.
 */
public class LabelField extends JTextField {

    public LabelField() {
        setEditable(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    public LabelField(String text) {
        this();
        setText(text);
    }
}
