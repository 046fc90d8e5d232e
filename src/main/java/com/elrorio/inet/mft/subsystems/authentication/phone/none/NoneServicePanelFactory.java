/*
 * Registers itself on an EventContext as the handler for CollectedRequest and answers each such
 * request by adding one newly built NoneServicePanel wired to a new NoneServicePresenter. The
 * constructor logs at INFO through a logger whose name, like the message, comes from a decoded
 * string table.
 */
package com.elrorio.inet.mft.subsystems.authentication.phone.none;

import com.elrorio.inet.mft.CollectedRequest;
import com.elrorio.inet.mft.RequestHandler;
import com.elrorio.util.event.EventContext;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NoneServicePanelFactory implements RequestHandler {

    private static final String[] strings = {
            decode(encode("")),
            decode(encode(""))
    };

    public NoneServicePanelFactory(EventContext context) {
        Logger logger = Logger.getLogger(strings[1]);
        if (logger.isLoggable(Level.INFO)) {
            logger.log(Level.INFO, strings[0]);
        }

        // Binding happens in the constructor, so the factory receives requests as soon as it is
        // built.
        context.bind(CollectedRequest.class, this);
    }

    public void handle(CollectedRequest request) {
        // Each request gets its own panel and presenter; nothing is shared between calls.
        request.addItem( new NoneServicePanel(new NoneServicePresenter()) );
    }

    /**
     * Only a one-character input is altered, using the key that decode applies where i % 5 == 4.
     */
    private static char[] encode(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x25;
        }

        return chars;
    }

    // Removes the rotating XOR mask from a string table entry.
    private static String decode(char[] chars) {
        // The key is chosen by position modulo five, so for example position 5 reuses the case 0
        // key.
        for (int i = 0, length = chars.length; length > i; ++i) {
            int key;
            switch (i % 5) {
            case 0:
                key = 0x9;
                break;
            case 1:
                key = 0x17;
                break;
            case 2:
                key = 0x73;
                break;
            case 3:
                key = 0x6a;
                break;
            default:
                key = 0x25;
                break;
            }

            chars[i] ^= key;
        }

        return new String(chars).intern();
    }
}
