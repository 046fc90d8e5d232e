package com.elrorio.util.gui.elements;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * A bold label with a font larger than the usual one, for headings.
 */
public class HeaderLabel extends JLabel {

    /**
     * @param sizeIncrease the points added to the usual font size
     */
    public HeaderLabel(int sizeIncrease) {
        Font font = getFont();
        setFont(font.deriveFont(Font.BOLD, font.getSize2D() + sizeIncrease));
    }
}
