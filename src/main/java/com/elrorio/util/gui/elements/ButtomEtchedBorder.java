package com.elrorio.util.gui.elements;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
 * An etched line along the bottom edge of a component.
 */
public class ButtomEtchedBorder extends EtchedBorder {

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Color shadow = getShadowColor(c);
        Color highlight = getHighlightColor(c);
        g.setColor(etchType == LOWERED ? shadow : highlight);
        g.drawLine(x, y + height - 2, x + width - 1, y + height - 2);
        g.setColor(etchType == LOWERED ? highlight : shadow);
        g.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
    }

    public Insets getBorderInsets(Component c, Insets insets) {
        insets.set(0, 0, 2, 0);
        return insets;
    }
}
