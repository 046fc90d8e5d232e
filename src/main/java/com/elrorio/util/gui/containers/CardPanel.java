package com.elrorio.util.gui.containers;

import java.awt.CardLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Components shown one at a time, each under its name.
 */
public class CardPanel {

    private final CardLayout layout = new CardLayout();
    private final JPanel panel = new JPanel(layout);

    public void add(JComponent component, String name) {
        panel.add(component, name);
    }

    /** Shows the component added under the name. */
    public void show(String name) {
        layout.show(panel, name);
    }

    public JComponent asJComponent() {
        return panel;
    }
}
