/*
 * Publishes a ContextPanel's info text as status events on the panel's event context. It listens
 * for showing changes on registered components and for model changes on registered tables. A
 * table's model property is also watched, so the listener moves from the old model to the new one.
 * Each trigger ends in inform, which fires a StatusEvent carrying the panel's info or an empty
 * string.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ContextPanel;
import com.elrorio.util.gui.containers.StatusEvent;

import java.awt.Component;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class Informer implements TableModelListener, HierarchyListener, PropertyChangeListener {

    private static final String MODEL_PROPERTY = xorDecode(toXorChars(""));
    private final EventContext context;
    private final ContextPanel panel;

    public Informer(ContextPanel panel) {
        context = panel.getContext();
        this.panel = panel;

        // The panel itself is registered, so its own showing and hiding are tracked from
        // construction.
        registerComponent(panel);
    }

    public void registerComponent(Component component) {
        component.addHierarchyListener(this);
    }

    public void unregisterComponent(Component component) {
        component.removeHierarchyListener(this);
    }

    /**
     * The overload is chosen by static type: a JTable passed as a Component gets only the
     * hierarchy listener.
     */
    public void registerComponent(JTable table) {
        table.getModel().addTableModelListener(this);
        table.addPropertyChangeListener(MODEL_PROPERTY, this);
    }

    public void unregisterComponent(JTable table) {
        table.getModel().removeTableModelListener(this);
        table.removePropertyChangeListener(MODEL_PROPERTY, this);
    }

    public void hierarchyChanged(HierarchyEvent event) {
        // The whole flag set is compared for equality, so an event carrying SHOWING_CHANGED
        // together with other flags is ignored.
        if (HierarchyEvent.SHOWING_CHANGED != event.getChangeFlags())
            return;

        Component component = event.getComponent();
        // When another component shows, the status is cleared, and when it hides, the panel's info
        // returns. For the panel itself it is the reverse: showing publishes the info and hiding
        // clears it.
        if (panel != component)
            inform(component.isShowing() ? null : panel.getInfo());
        else
            inform(component.isShowing() ? panel.getInfo() : null);
    }

    public void tableChanged(TableModelEvent event) {
        // Any model change republishes the info, whatever rows or columns changed.
        inform(panel.getInfo());
    }

    public void propertyChange(PropertyChangeEvent event) {
        if (MODEL_PROPERTY.equals(event.getPropertyName())) {
            TableModel oldModel = (TableModel)event.getOldValue();
            TableModel newModel = (TableModel)event.getNewValue();
            // Either model may be null; moving the listener keeps change events arriving after the
            // table's setModel.
            if (oldModel != null)
                oldModel.removeTableModelListener(this);
            if (newModel != null)
                newModel.addTableModelListener(this);
        }
    }

    private void inform(String txt) {
        // Text that StringTools does not accept becomes empty, so a null info clears the status
        // instead of passing null on.
        txt = StringTools.isValidString(txt)
                ? txt
                : "";
        new StatusEvent(context, txt, 2).fire();
    }

    private static char[] toXorChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length==1)
            cA[0] ^= '\f';
        return cA;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, then interns the resulting
     * string.
     */
    private static String xorDecode(char[] cA) {
        switch(5) { case 5:
        for (int i = 0, imax = cA.length; i < imax; i++) {
            switch(i % 5) {
                case 0: cA[i] ^= '\032'; break;
                case 1: cA[i] ^= ' '; break;
                case 2: cA[i] ^= 'e'; break;
                case 3: cA[i] ^= '@'; break;
                default: cA[i] ^= '\f';
            } } }
        return new String(cA).intern();
    }
}
