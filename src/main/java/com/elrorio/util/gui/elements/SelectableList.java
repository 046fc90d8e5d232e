package com.elrorio.util.gui.elements;

import com.elrorio.util.gui.tools.SelectableElement;

import java.awt.Component;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list whose elements the user selects with check boxes (see {@link SelectableListListener}).
 * The list holds {@link SelectableElement}s; the methods take and give the elements themselves.
 *
 * @param <T> the type of the elements
 */
public class SelectableList<T> extends JList {

    private final DefaultListModel model = new DefaultListModel();
    private Class<?> elementType;

    /**
     * @param elements the elements, whose array type is the type of the arrays given back
     * @param selected whether the elements start selected
     */
    public SelectableList(Object[] elements, boolean selected) {
        setModel(model);
        setCellRenderer(new CheckBoxRenderer());
        set(elements, selected);
    }

    /** Replaces the elements. */
    public void set(Object[] elements, boolean selected) {
        elementType = elements.getClass().getComponentType();
        model.clear();
        for (Object element : elements) {
            model.addElement(new SelectableElement(element, selected));
        }
    }

    /** @return the selected elements, in the list's order */
    @SuppressWarnings("unchecked")
    public T[] getSelected() {
        List<Object> result = new ArrayList<Object>();
        for (int i = 0; i < model.getSize(); i++) {
            SelectableElement element = (SelectableElement) model.getElementAt(i);
            if (element.isSelected()) {
                result.add(element.getElement());
            }
        }
        return result.toArray((T[]) Array.newInstance(elementType, result.size()));
    }

    /** Selects the given elements and deselects the others. */
    public void setSelected(Object[] elements) {
        List<Object> selected = Arrays.asList(elements);
        for (int i = 0; i < model.getSize(); i++) {
            SelectableElement element = (SelectableElement) model.getElementAt(i);
            element.setSelected(selected.contains(element.getElement()));
        }
        repaint();
    }

    /** Toggles the element at the index, as a click on its check box does. */
    public void onSelect(int index) {
        if (index < 0 || index >= model.getSize()) {
            return;
        }
        SelectableElement element = (SelectableElement) model.getElementAt(index);
        element.setSelected(!element.isSelected());
        repaint(getCellBounds(index, index));
    }

    private static class CheckBoxRenderer extends JCheckBox implements ListCellRenderer {

        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {
            SelectableElement element = (SelectableElement) value;
            setText(element.toString());
            setSelected(element.isSelected());
            setEnabled(list.isEnabled());
            setFont(list.getFont());
            setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
            setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
            return this;
        }
    }
}
