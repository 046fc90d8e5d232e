package com.elrorio.util.gui.containers;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.JComponent;

/**
 * Prints a component over as many pages as it needs, scaled down to the page's width where it is wider.
 */
public class PrintableComponent implements Printable {

    private final JComponent component;

    public PrintableComponent(JComponent component) {
        this.component = component;
    }

    public int print(Graphics graphics, PageFormat format, int pageIndex) {
        double width = component.getWidth();
        double height = component.getHeight();
        double scale = width > format.getImageableWidth() ? format.getImageableWidth() / width : 1.0;
        double pageHeight = format.getImageableHeight() / scale;
        if (width <= 0 || pageIndex * pageHeight >= height) {
            return NO_SUCH_PAGE;
        }
        Graphics2D g = (Graphics2D) graphics.create();
        try {
            g.translate(format.getImageableX(), format.getImageableY());
            g.scale(scale, scale);
            g.translate(0, -pageIndex * pageHeight);
            g.clipRect(0, (int) (pageIndex * pageHeight), (int) Math.ceil(width), (int) Math.ceil(pageHeight));
            boolean buffered = component.isDoubleBuffered();
            component.setDoubleBuffered(false);
            component.printAll(g);
            component.setDoubleBuffered(buffered);
        } finally {
            g.dispose();
        }
        return PAGE_EXISTS;
    }
}
