package com.elrorio.util.gui.tools;

/**
 * An element of a list that the user selects or deselects with a check box.
 */
public class SelectableElement {

    private final Object element;
    private boolean selected;

    public SelectableElement(Object element, boolean selected) {
        this.element = element;
        this.selected = selected;
    }

    public Object getElement() {
        return element;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String toString() {
        return String.valueOf(element);
    }
}
