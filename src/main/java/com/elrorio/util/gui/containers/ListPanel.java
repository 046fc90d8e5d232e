package com.elrorio.util.gui.containers;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.SelectableList;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A panel with a list of names that the user selects with check boxes.
 */
public class ListPanel extends ContextPanel {

    private final String[] elements;
    private final SelectableList<String> list;

    public ListPanel(EventContext context, String[] elements) {
        this(context, elements, true);
    }

    public ListPanel(EventContext context, String[] elements, boolean selected) {
        super(context);
        this.elements = elements.clone();
        this.list = new SelectableList<String>(this.elements, selected);
        setLayout(new BorderLayout());
        add(new JScrollPane(list), BorderLayout.CENTER);
    }

    public JList getList() {
        return list;
    }

    public String[] getElements() {
        return elements.clone();
    }

    public String[] getSelectedElements() {
        return list.getSelected();
    }

    /** Selects the given elements and deselects the others. */
    public void setSelectedElements(String[] selected) {
        list.setSelected(selected);
    }

    public String[] getUnselectedElements() {
        List<String> result = new ArrayList<String>(Arrays.asList(elements));
        result.removeAll(Arrays.asList(getSelectedElements()));
        return result.toArray(new String[result.size()]);
    }

    /** Deselects the given elements and selects the others. */
    public void setUnselectedElements(String[] unselected) {
        List<String> selected = new ArrayList<String>(Arrays.asList(elements));
        selected.removeAll(Arrays.asList(unselected));
        setSelectedElements(selected.toArray(new String[selected.size()]));
    }
}
