package com.elrorio.util.gui.tools;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

/**
 * Keeps two groups of check boxes exclusive: checking a box of one group clears the boxes of the other.
 */
public class BoxController implements ItemListener {

    private final JCheckBox[] first;
    private final JCheckBox[] second;

    public BoxController(JCheckBox[] first, JCheckBox[] second) {
        this.first = first;
        this.second = second;
        for (JCheckBox box : first) {
            box.addItemListener(this);
        }
        for (JCheckBox box : second) {
            box.addItemListener(this);
        }
    }

    public void itemStateChanged(ItemEvent event) {
        if (event.getStateChange() != ItemEvent.SELECTED) {
            return;
        }
        Object source = event.getSource();
        clear(contains(first, source) ? second : first);
    }

    private static boolean contains(JCheckBox[] boxes, Object box) {
        for (JCheckBox b : boxes) {
            if (b == box) {
                return true;
            }
        }
        return false;
    }

    private static void clear(JCheckBox[] boxes) {
        for (JCheckBox box : boxes) {
            box.setSelected(false);
        }
    }
}
