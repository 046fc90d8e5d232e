package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

/**
 * Lets the user select and deselect the elements of a list of {@link SelectableElement}s
 * with the mouse or the space bar.
 */
public class SelectableListListener {

    protected final JList list;

    public SelectableListListener(JList list) {
        this.list = list;
        list.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                toggle(SelectableListListener.this.list.locationToIndex(e.getPoint()));
            }
        });
        list.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    toggle(SelectableListListener.this.list.getSelectedIndex());
                }
            }
        });
    }

    /**
     * @return whether the element's selection may change; all changes are allowed here
     */
    protected boolean changeAllowed(SelectableElement element) {
        return true;
    }

    private void toggle(int index) {
        if (index < 0 || !list.isEnabled()) {
            return;
        }
        SelectableElement element = (SelectableElement) list.getModel().getElementAt(index);
        if (changeAllowed(element)) {
            element.setSelected(!element.isSelected());
            list.repaint(list.getCellBounds(index, index));
        }
    }
}
