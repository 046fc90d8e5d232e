/*
 * Sends a DomainPanel's tab description for its domain through StartServiceTask4 and, only after
 * that succeeds, tells the panel to save the description. Failures are reported as an ErrorEvent
 * with no change to the panel.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.containers.ErrorEvent;
import com.elrorio.util.gui.elements.ContextAction;

import java.awt.event.ActionEvent;

class SaveConfigurationAction extends ContextAction {

    private final DomainPanel           panel;
    /**
     * Index 1 is the action name and index 0 its description.
     */
    private static final String         strings[] = {
            descramble(toCharBuffer("")),
            descramble(toCharBuffer(""))};

    public SaveConfigurationAction(EventContext aEventContext, DomainPanel aPanel) {
        super(aEventContext, strings[1], strings[0]);
        Assert.notNull(aPanel);
        panel = aPanel;
    }

    /**
     * The description is read once before the task starts. saveDescription runs only when
     * runAndCheck returns without throwing, so the panel's saved state changes only after the
     * server accepts it.
     */
    public void actionPerformed(ActionEvent actionEvent) {

        String description = panel.getTabDescription();
        try {
            new StartServiceTask4(context, panel.getDomain(), description).runAndCheck();
            panel.saveDescription();

        } catch (Throwable throwable) {
            new ErrorEvent(context, throwable, true).fire();
            return;
        }
    }

    /**
     * A single-character input is XORed once with a fixed value before descramble processes it.
     */
    private static char[] toCharBuffer(String toConvert) {
        char[] chars = toConvert.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    /**
     * XORs each char in place with one of five values chosen by its index mod 5, then interns the
     * result.
     */
    private static String descramble(char[] encrypted) {
        char[] charArray = encrypted;
        int length = charArray.length;
        for (int index = 0; length > index; index++) {
            char oldChar = charArray[index];
            int decoded;
            switch (index % 5) {
                case 0:
                    decoded = 123;
                    break;
                case 1:
                    decoded = 13;
                    break;
                case 2:
                    decoded = 81;
                    break;
                case 3:
                    decoded = 81;
                    break;
                default:
                    decoded = 65;
                    break;
            }

            charArray[index] = (char) (oldChar ^ decoded);
        }

        return new String(charArray).intern();
    }
}
