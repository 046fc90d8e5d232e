package com.elrorio.inet.mft.management.client.gui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/** Lets the user pick an event class by typing the first letter of its short name. */
final class RenameEvent implements JComboBox.KeySelectionManager {

    private final JComboBox comboBox;

    RenameEvent(JComboBox comboBox) {
        this.comboBox = comboBox;
    }

    /** Selects the next event class whose short name starts with the key typed. */
    public int selectionForKey(char key, ComboBoxModel model) {
        int size = model.getSize();
        int start = comboBox.getSelectedIndex() + 1;
        for (int i = 0; i < size; i++) {
            Object item = model.getElementAt((start + i) % size);
            String name = item instanceof Class ? ((Class) item).getSimpleName() : String.valueOf(item);
            if (name.length() > 0 && Character.toLowerCase(name.charAt(0)) == Character.toLowerCase(key)) {
                return (start + i) % size;
            }
        }
        return -1;
    }
}
