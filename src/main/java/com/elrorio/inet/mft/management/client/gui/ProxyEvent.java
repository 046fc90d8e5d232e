package com.elrorio.inet.mft.management.client.gui;

import java.awt.Component;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows an event class by its short name. */
final class ProxyEvent extends DefaultListCellRenderer {

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected, boolean focused) {
        Object text = value instanceof Class ? ((Class) value).getSimpleName() : value;
        return super.getListCellRendererComponent(list, text, index, selected, focused);
    }
}
