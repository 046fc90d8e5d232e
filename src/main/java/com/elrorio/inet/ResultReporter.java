/*
 * Reports the outcome of payload events as KeyValueCommand messages sent back on the event's
 * session, each tagged with the request number. When a BindEvent arrives, it registers itself for
 * PayloadEvent on that session and then passes the session and a shared handler list to the base
 * class's runHandlers. A success sends code 0 with two empty strings. A failure sends code 3 for a
 * HandleException and code 4 for any other Throwable.
 */
package com.elrorio.inet;

import com.elrorio.util.event.HandleException;

/**
 * Handles payload events and reports the result of their processing.
 */
public class ResultReporter extends AbstractResultReporter {

    private static final String[] messages = {
            decryptString(stringToChars("")),
            decryptString(stringToChars("")),
            decryptString(stringToChars(""))
    };
    /**
     * This array is static, so the same two handler instances are shared by every reporter and
     * every bound session.
     */
    private static final EventHandler2[] handlers = {new PayloadEventCodec(), new DatagramListener()};

    @Override
    public void handle(BindEvent event) {
        Session session = event.getSession();
        session.bind(PayloadEvent.class, this);
        super.runHandlers(session, handlers);
    }

    @Override
    protected void reportSuccess(Session session, long number) {
        new KeyValueCommand(session, number, 0, "", "").send();
    }

    @Override
    protected void reportFailure(Session session, long number, Throwable error) {
        // The instanceof test also matches subclasses of HandleException. Both failure replies use
        // messages[1] as their second text; only the first text and the code differ.
        if (error instanceof HandleException)
            new KeyValueCommand(session, number, 3, messages[0], messages[1]).send();
        else
            new KeyValueCommand(session, number, 4, messages[2], messages[1]).send();
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 10;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x54;
                    break;
                case 1:
                    decrypted[i] ^= 0xc;
                    break;
                case 2:
                    decrypted[i] ^= 0x54;
                    break;
                case 3:
                    decrypted[i] ^= 0x23;
                    break;
                default:
                    decrypted[i] ^= 0xa;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
