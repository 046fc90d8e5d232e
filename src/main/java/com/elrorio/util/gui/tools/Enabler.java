/*
 * Enables a set of components, and any labels stored in their client properties, only while a
 * toggle button is selected. The constructor attaches no listeners. bind creates an instance and
 * registers it on the source for item and property events, and unbind removes that registration.
 * An Enabler made with new therefore only sets the initial state, unless setEnabled is called
 * directly.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class Enabler implements ItemListener, PropertyChangeListener {

    private static final String ENABLED_PROPERTY = xorDecode(toXorChars(""));
    private static final String LABELED_BY_PROPERTY = xorDecode(toXorChars(""));
    private final JToggleButton source;
    private final JComponent[] targets;

    /**
     * The constructor already applies the source's current selection, so the targets match before
     * the first event arrives.
     */
    public static Enabler bind(JToggleButton source, JComponent... targets) {
        Enabler enabler = new Enabler(source, targets);
        source.addItemListener(enabler);
        source.addPropertyChangeListener(ENABLED_PROPERTY, enabler);
        return enabler;
    }

    /**
     * Returns the same instance so it can be bound again later; passing a source other than the
     * bound one leaves the original registration in place.
     */
    public static Enabler unbind(Enabler enabler, JToggleButton source) {
        source.removeItemListener(enabler);
        source.removePropertyChangeListener(ENABLED_PROPERTY, enabler);
        return enabler;
    }

    public Enabler(JToggleButton source, JComponent... targets) {
        Assert.notNull(source);
        this.source = source;

        Assert.notNull(targets);
        this.targets = targets;

        // Targets start matching the selection: a selected source enables them.
        setEnabled(source.isSelected());
    }

    public void itemStateChanged(ItemEvent event) {
        setEnabled(event.getStateChange() == ItemEvent.SELECTED);
    }

    public void propertyChange(PropertyChangeEvent event) {
        boolean enabled = Boolean.valueOf(event.getNewValue().toString()).booleanValue();
        // A source that becomes disabled always disables the targets. A source that becomes
        // enabled enables them only if it is selected, so an unselected button keeps them off.
        if (enabled && source.isSelected() || !enabled) {
            setEnabled(enabled);
        }
    }

    /**
     * Public so callers can force a state; each target's label is switched along with its target.
     */
    public void setEnabled(boolean enabled) {
        for (JComponent component : targets) {
            component.setEnabled(enabled);
            setLabelEnabled(component, enabled);
        }
    }

    private void setLabelEnabled(JComponent target, boolean enabled) {
        // The client property must hold a JComponent or the cast throws; when the property is
        // absent, only the target changes.
        JComponent label = (JComponent) target.getClientProperty(LABELED_BY_PROPERTY);
        if (label != null) {
            label.setEnabled(enabled);
        }
    }

    /**
     * A one-character input has its single char XORed with the same key that xorDecode uses for
     * indexes past 3.
     */
    private static char[] toXorChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length==1)
            cA[0] ^= '\007';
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
                case 0: cA[i] ^= 'N'; break;
                case 1: cA[i] ^= '{'; break;
                case 2: cA[i] ^= '\r'; break;
                case 3: cA[i] ^= 'h'; break;
                default: cA[i] ^= '\007';
            } } }
        return new String(cA).intern();
    }
}
