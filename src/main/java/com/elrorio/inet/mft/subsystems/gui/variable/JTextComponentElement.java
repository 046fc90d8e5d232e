package com.elrorio.inet.mft.subsystems.gui.variable;

import com.elrorio.util.Assert;

import javax.swing.text.JTextComponent;

/** A Swing text component as a text element. */
public class JTextComponentElement implements TextElement {

    private final JTextComponent component;

    public JTextComponentElement(JTextComponent component) {
        Assert.notNull(component);
        this.component = component;
    }

    public void insertText(String text) {
        component.replaceSelection(text);
        component.requestFocusInWindow();
    }
}
