/*
 * Defines a final message that carries one string argument, validated by Assert.isValidString when
 * it is built. Its name and parameter prefix come from a two-entry table filled at class load.
 * accept hands the event to a NamedEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedEvent extends PendingMessage {
    private final String argument;

    private static final String[] strings;
    static {
        String[] temp = new String[2];
        temp[0] = xorDecode(xorChars(("")));
        temp[1] = xorDecode(xorChars(("")));
        strings = temp;
    }

    /**
     * Validates the argument before storing it and calls the superclass with only the session.
     */
    public NamedEvent(Session session, String argument) {
        super(session);
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[0];
    }

    @Override
    public String getParametersString() {
        // The parameter string is the prefix in strings[1] followed directly by the argument, with
        // no separator added.
        return strings[1] + argument;
    }

    /**
     * The cast requires a NamedEventHandler; any other handler throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((NamedEventHandler)handler).handle(this);
    }


    /**
     * Changes only a one-character input, by XOR with 101.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 101);
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a mask that cycles every five positions, then interns the
     * result.
     */
    private static String xorDecode(char[] chars) {
        char mask;
        for (int i = 0, len = chars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                        mask = 'x';
                    break;
                case 1:
                        mask = 'G';
                    break;
                case 2:
                        mask = 29;
                    break;
                case 3:
                        mask = 'R';
                    break;
                default:
                        mask = 'e';
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
