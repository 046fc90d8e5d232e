/*
 * An event whose name and parameter text both come from the caller instead of fixed labels.
 * getName returns the given name, getParametersString puts a label in front of the parameters, and
 * accept hands the event to a NamedEventHandler2.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NamedParamEvent extends PendingMessage {
    private final String name;
    private final String parameters;

    public NamedParamEvent(Session session, String name, String parameters) {
        super(session);

        // name is checked before parameters, so when both are null the check on name fails first.
        Assert.notNull(name);

        this.name = name;

        Assert.notNull(parameters);

        this.parameters = parameters;
    }

    /**
     * Returns the parameter string exactly as given, unlike getParametersString, which adds the
     * label prefix.
     */
    public String getParameter() {
        return parameters;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return label + parameters;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((NamedEventHandler2) handler).handle(this);
    }

    private static char[] toKeyChars(String chars) {
        char[] keyChars = chars.toCharArray();

        if (keyChars.length == 1) {
            keyChars[0] ^= 18;
        }

        return keyChars;
    }

    /**
     * XORs each char in place with a constant chosen by the char's index modulo 5, then interns
     * the result.
     */
    private static String unscramble(char[] mask) {
        int i = 0;
        for(int n = mask.length; i < n; i++) {
            switch(i % 5) {
                case 0:
                    mask[i] ^= 58;
                    break;
                case 1:
                    mask[i] ^= 101;
                    break;
                case 2:
                    mask[i] ^= 88;
                    break;
                case 3:
                    mask[i] ^= 90;
                    break;
                default:
                    mask[i] ^= 18;
            }
        }
        return (new String(mask)).intern();
    }

    private static final String label = unscramble(toKeyChars(""));
}
