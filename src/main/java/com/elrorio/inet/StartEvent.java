package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

/**
 * Start event without parameters.
 */
public final class StartEvent extends PendingMessage {

    private static final String label = decryptString(stringToChars(""));

    public StartEvent(Session session) {
        super(session);
    }

    /**
     * Returns name of the event.
     *
     * @return name of the event
     */
    @Override
    public String getName() {
        return label;
    }

    /**
     * Returns string representation of this event parameters.
     *
     * @return string representation of this <code>Event</code> object.
     * @see #toString
     */
    @Override
    public String getParametersString() {
        return "";
    }

    /**
     * Used for Event dispatching.
     *
     * @param handler message handler
     * @see com.elrorio.util.event.EventHandler
     */
    @Override
    protected void accept(EventHandler handler) {
        ((StartEventHandler)handler).onStart(this);
    }

    private static char[] stringToChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 116;
        return chars;
    }

    private static String decryptString(char[] str) {
        char[] chars = str;
        char[] decrypted = chars;
        for (int i = 0; i < decrypted.length; i++) {
            switch (i % 5) {
                case 0:
                    decrypted[i] ^= 0x42;
                    break;
                case 1:
                    decrypted[i] ^= 0x59;
                    break;
                case 2:
                    decrypted[i] ^= 0x68;
                    break;
                case 3:
                    decrypted[i] ^= 0x58;
                    break;
                default:
                    decrypted[i] ^= 0x74;
                    break;
            }
        }
        return new String(decrypted).intern();
    }
}
