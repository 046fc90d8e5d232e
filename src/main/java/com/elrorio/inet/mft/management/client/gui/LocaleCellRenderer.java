package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import java.util.Locale;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows a language by its own name. */
final class LocaleCellRenderer extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        Object text = value instanceof Locale ? ((Locale) value).getDisplayName((Locale) value) : value;
        return super.getListCellRendererComponent(list, text, index, selected, focused);
    }
}
