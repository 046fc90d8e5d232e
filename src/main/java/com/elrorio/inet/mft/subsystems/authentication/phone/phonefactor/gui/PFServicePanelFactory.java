/*
 * Supplies this settings panel to a shared request-collection mechanism. The constructor logs an
 * INFO message and then binds itself on the EventContext for CollectedRequest. Each request it
 * handles receives a new PFServicePanel paired with a new PFServicePresenter, so panels never
 * share presenter state.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.phonefactor.gui;

import com.elrorio.inet.mft.CollectedRequest;
import com.elrorio.inet.mft.RequestHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PFServicePanelFactory implements RequestHandler {
    private static final String[] strings = { decode(toXorChars("")), decode(toXorChars("")) };

    public PFServicePanelFactory(EventContext context) {
        super();
        Logger.getLogger(strings[0]).log(Level.INFO, strings[1]);
        context.bind(CollectedRequest.class, this);
    }

    /**
     * Called once per collected request; each call builds a separate panel.
     */
    public void handle(CollectedRequest request) {
        request.addItem(new PFServicePanel(new PFServicePresenter()));
    }

    // Removes the position-dependent XOR mask from a string table entry.
    private static String decode(char[] chars) {
        // Uses the same period-5 XOR scheme as the panel class, but with its own mask values.
        for (int i = 0; i < chars.length; ++i) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= '\u0010';
                    break;
                case 1:
                    chars[i] ^= ':';
                    break;
                case 2:
                    chars[i] ^= ' ';
                    break;
                case 3:
                    chars[i] ^= 27;
                    break;
                default:
                    chars[i] ^= 2;
            }
        }

        return (new String(chars)).intern();
    }

    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }

        return chars;
    }
}
