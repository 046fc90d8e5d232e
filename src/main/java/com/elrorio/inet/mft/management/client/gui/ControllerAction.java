/*
 * Swing action that, when fired, asks its TriggerListPanel to apply its triggers; its name and
 * description come from the labels array, built once at class load.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class ControllerAction extends ContextAction
{

    private final TriggerListPanel controller;
    private static final String labels[] = {
        descramble(toCharBuffer("")), descramble(toCharBuffer(""))
    };

    public ControllerAction(EventContext context, TriggerListPanel controller)
    {
        super(context, labels[1], labels[0]);
        // Rejects a null controller up front so actionPerformed can call it without a check.
        Assert.notNull(controller);
        this.controller = controller;
    }

    public void actionPerformed(ActionEvent actionEvent)
    {
        controller.applyTriggers();
    }

    private static char[] toCharBuffer(String s) {
        final char[] buffer = s.toCharArray();
        if (buffer.length == 1) {
            // A one-character input is XORed with 26 before descramble applies the key.
            buffer[0] ^= 26;
        }
        return buffer;
    }

    private static String descramble(char[] buffer) {
        final int key[] = {125, 99, 12, 34, 26};
        final int length = buffer.length;
        final int klength = key.length;
        for (int i = 0; i < length; ++i) {
            // Character i is XORed with key[i % 5], cycling the five-value key across longer
            // strings.
            buffer[i] ^= key[i % klength];
        }
        return new String(buffer).intern();
    }
}
