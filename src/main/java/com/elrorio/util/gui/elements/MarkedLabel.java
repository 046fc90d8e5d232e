package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A label of a field the user must fill in, marked by a bold font.
 */
public class MarkedLabel extends JLabel {

    public MarkedLabel() {
        mark();
    }

    public MarkedLabel(String text) {
        super(text);
        mark();
    }

    private void mark() {
        setFont(getFont().deriveFont(Font.BOLD));
    }
}
