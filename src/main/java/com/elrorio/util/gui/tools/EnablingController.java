/*
 * Enables components while a source is enabled and, for toggle buttons, also selected. The
 * JToggleButton constructor delegates to the JComponent constructor, which stores the targets and
 * listens for the source's property changes. It then adds an item listener and applies the current
 * selection. The JComponent constructor alone sets no initial state. Each target and the JLabel in
 * its client property are switched together.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.Assert;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToggleButton;

public class EnablingController implements ItemListener, PropertyChangeListener {

    private static final String ENABLED_PROPERTY = xorDecode(toXorChars(""));
    private static final String LABELED_BY_PROPERTY = xorDecode(toXorChars(""));
    private final JComponent[] targets;

    public EnablingController(JToggleButton source, JComponent... targets) {
        // The cast selects the JComponent overload, so property listening is set up before the
        // item listener is added.
        this((JComponent)source, targets);
        source.addItemListener(this);

        boolean selected = source.isSelected();
        setEnabled(selected);
    }

    public EnablingController(JComponent source, JComponent... targets) {
        // Only targets is checked for null; a null source throws when the listener is registered.
        Assert.notNull(targets);
        this.targets = targets;

        source.addPropertyChangeListener(ENABLED_PROPERTY, this);
    }

    public void itemStateChanged(ItemEvent event) {
        Object source = event.getSource();
        // Selection changes made while the source itself is disabled are ignored, so toggling a
        // disabled button does not re-enable the targets.
        if (source instanceof Component && !((Component)source).isEnabled())
            return;

        setEnabled(event.getStateChange() == ItemEvent.SELECTED);
    }

    public static int activeCount;

    private void setEnabled(boolean enabled) {
        for (int i = 0; i < targets.length; i++) {
            JComponent target = targets[ i ];
            target.setEnabled(enabled);

            // The client property must be a JLabel or the cast throws ClassCastException; when it
            // is absent, only the target changes.
            JLabel label = (JLabel)target.getClientProperty(LABELED_BY_PROPERTY);
            if (label != null)
                label.setEnabled(enabled);
        }
    }

    public void propertyChange(PropertyChangeEvent event) {
        boolean enabled = Boolean.valueOf(event.getNewValue().toString()).booleanValue();
        Object source = event.getSource();
        // If the source becomes enabled but is an unselected button, the targets stay disabled. A
        // disabled source disables them, and an enabled source that is not a button enables them.
        if (enabled && source instanceof AbstractButton && !((AbstractButton)source).isSelected())
            return;

        setEnabled(enabled);
    }

    private static char[] toXorChars(String s) {
        char[] cA = s.toCharArray();
        // A one-character input has its single char XORed with the same key that xorDecode uses
        // for indexes past 3.
        if (cA.length==1)
            cA[0] ^= 'Y';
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
                case 0: cA[i] ^= 'z'; break;
                case 1: cA[i] ^= '|'; break;
                case 2: cA[i] ^= 'n'; break;
                case 3: cA[i] ^= 'J'; break;
                default: cA[i] ^= 'Y';
            } } }
        return new String(cA).intern();
    }
}
