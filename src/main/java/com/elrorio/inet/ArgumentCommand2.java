/*
 * Wraps a single argument string in a PendingMessage bound to a session. The argument is checked
 * once in the constructor and never changes; getParametersString puts a fixed prefix before it,
 * and accept passes the message to a CommandVisitor2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ArgumentCommand2 extends PendingMessage {

    private final String argument;

    public ArgumentCommand2(Session session, String argument) {
        super(session);
        // The check runs after super(session), so the session is already attached when
        // Assert.isValidString rejects an argument.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The argument is appended to a fixed prefix with nothing between them.
        return strings[0] + argument;
    }

    /**
     * The handler must be a CommandVisitor2; any other EventHandler fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler eventHandler) {
        ((CommandVisitor2) eventHandler).onArgumentCommand(this);
    }

    private static final String[] strings = {
        xorDecode(toXorChars("")),
        xorDecode(toXorChars("")),
    };

    /**
     * toCharArray gives a fresh array; a lone character is first XORed with the key used for index
     * 4 below.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    /**
     * Keys repeat every five characters, chosen by i % 5; the result is interned.
     */
    private static String xorDecode(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 6;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 11;
                    break;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
