package com.elrorio.inet.mft.subsystems.transport.http.gui;

import com.elrorio.util.TaggedProperties;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows a language of the web service by its display name, or its tag where it has none. */
class LanguageCellRenderer extends DefaultListCellRenderer {

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
            boolean focused) {
        if (value instanceof TaggedProperties) {
            TaggedProperties language = (TaggedProperties) value;
            value = language.getDisplayName().length() != 0 ? language.getDisplayName() : language.getTag();
        }
        return super.getListCellRendererComponent(list, value, index, selected, focused);
    }
}
