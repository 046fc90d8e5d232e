/*
 * Keeps a set of components enabled only while a toggle button is unselected. The constructor
 * registers the instance as both an item listener and a property listener on the source. It then
 * sets the targets from the current selection. After that, item events flip the targets, and
 * property events re-enable them when the source becomes enabled while unselected.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class DisablingController implements ItemListener, PropertyChangeListener {

    /**
     * Property name used for the listener registration, built once at class load by the two
     * helpers below.
     */
    private static final String ENABLED_PROPERTY = xorDecode(toXorChars(""));
    private final JToggleButton source;
    private final JComponent[] targets;

    /**
     * Assert rejects a null source or a null targets array, but array elements are not checked, so
     * a null element throws when setEnabled walks the array.
     */
    public DisablingController(JToggleButton source, JComponent[] targets) {
        Assert.notNull(source);
        this.source = source;
        source.addItemListener(this);
        source.addPropertyChangeListener(ENABLED_PROPERTY, this);

        Assert.notNull(targets);
        this.targets = targets;

        boolean selected = source.isSelected();
        // Targets start inverted to the selection: a selected source leaves them disabled.
        setEnabled(!selected);
    }

    public DisablingController(JCheckBox checkBox, JComponent component) {
        this(checkBox, new JComponent[]{ component });
    }

    public DisablingController(JCheckBox checkBox, JComponent firstComponent, JComponent secondComponent) {
        this(checkBox, new JComponent[]{ firstComponent, secondComponent });
    }

    public void itemStateChanged(ItemEvent event) {
        // SELECTED disables the targets, and any other state change enables them.
        setEnabled(event.getStateChange() != ItemEvent.SELECTED);
    }

    private void setEnabled(boolean enabled) {
        for (int i = 0; i < targets.length; i++) {
            JComponent target = targets[ i ];
            target.setEnabled(enabled);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The new value is parsed through its string form, so only text equal to "true" (ignoring
        // case) counts as true, and a null new value throws.
        boolean enabled = Boolean.valueOf(event.getNewValue().toString()).booleanValue();
        // Only the enabling direction is acted on, and only while the source is unselected; a
        // false value leaves the targets as they are.
        if (enabled && !source.isSelected()) {
            setEnabled(enabled);
        }
    }

    /**
     * A one-character input has its single char XORed with the same key that xorDecode uses for
     * indexes past 3.
     */
    private static char[] toXorChars(String s) {
        char[] cA = s.toCharArray();
        if (cA.length==1)
            cA[0] ^= '8';
        return cA;
    }

    /**
     * XORs each char in place with one of five keys chosen by its index modulo 5, then interns the
     * result; the switch on a constant always takes its single case.
     */
    private static String xorDecode(char[] cA) {
        switch(5) { case 5:
        for (int i = 0, imax = cA.length; i < imax; i++) {
            switch(i % 5) {
                case 0: cA[i] ^= '\027'; break;
                case 1: cA[i] ^= 'x'; break;
                case 2: cA[i] ^= '|'; break;
                case 3: cA[i] ^= 6; break;
                default: cA[i] ^= '8';
            } } }
        return new String(cA).intern();
    }
}
