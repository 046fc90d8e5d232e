/*
 * Action, also bound to F1, that opens the JavaHelp help set. It locates the help set by name
 * through this class's loader, builds a HelpSet and displays its broker. Any Exception during
 * lookup or display becomes an error notification instead of reaching the caller. The name,
 * tooltip, messages and help set name are all decoded when the class loads.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.elements.ContextAction;
import com.elrorio.util.gui.tools.Notification;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.net.URL;

import javax.help.HelpSet;

final class HelpAction extends ContextAction {
    private static final String name = decodeString(toCharBuffer(""));
    private static final String tooltip = decodeString(toCharBuffer(""));
    private static final String errorTitle = decodeString(toCharBuffer(""));
    private static final String errorMessage = decodeString(toCharBuffer(""));
    private static final String helpSetName = decodeString(toCharBuffer(""));

    public HelpAction(EventContext context) {
        super(context, name, tooltip);
        // F1 with no modifier keys.
        setAccelerator(KeyEvent.VK_F1, 0);
    }

    public void actionPerformed(ActionEvent e) {
        try {
            // Using this class's loader searches the same class path that the client classes were
            // loaded from.
            ClassLoader classLoader = HelpAction.class.getClassLoader();
            URL hsURL = HelpSet.findHelpSet(classLoader, helpSetName);
            HelpSet hs = new HelpSet(classLoader, hsURL);
            hs.createHelpBroker().setDisplayed(true);
        } catch (Exception ee) {
            // Only Exception is caught, so Errors still propagate.
            showHelpError();
        }
    }

    private void showHelpError() {
        new Notification(context, errorTitle, errorMessage).show();
    }

    /**
     * Only a one-character input is XORed here, with the value decodeString applies at every fifth
     * position.
     */
    private static char[] toCharBuffer(String chars) {
        char xorable[] = chars.toCharArray();
        if (xorable.length == 1) {
            xorable[0] ^= 0x2a;
        }
        return xorable;
    }

    /**
     * XORs each char in place with one of five values chosen by index modulo 5; for example, index
     * 3 uses the fourth value. The result is interned.
     */
    private static String decodeString(char[] xorChars) {
        int len = xorChars.length;
        for (int i = 0; len > i; i++) {
            int xorCh = 0;
            switch (i % 5) {
                case 0:
                    xorCh = 'O';
                    break;
                case 1:
                    xorCh = 'h';
                    break;
                case 2:
                    xorCh = 'w';
                    break;
                case 3:
                    xorCh = 8;
                    break;
                default:
                    xorCh = 42;
            }
            xorChars[i] ^= xorCh;
        }
        return new String(xorChars).intern();
    }
}
