/*
 * Holds one string parameter, checked by Assert.isValidString and stored as given. getName returns
 * a fixed text, getParametersString puts another fixed text before the parameter, and accept sends
 * the event to a ParameterizedEventHandler. typeName and typeTag are public constants built at
 * class load.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

/**
 * Event class that contains a single arbitrary string parameter.
 */
public final class ParameterizedEvent extends PendingMessage {

    /**
     * Built once at class load, in declaration order, by the same prepareChars and decodeString
     * pair as strings.
     */
    public static final String typeName = decodeString(prepareChars(""));
    public static final String typeTag = decodeString(prepareChars(""));

    private final String parameter;

    private static final String[] strings = {
        decodeString(prepareChars("")),
        decodeString(prepareChars("")),
    };

    public ParameterizedEvent(Session origin, String parameter) {
        super(origin);
        Assert.isValidString(parameter);

        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        // The parameter follows strings[0] directly; no separator is added here.
        return strings[0] + parameter;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ParameterizedEventHandler) handler).handle(this);
    }

    /**
     * A one-char input is XORed with 0x52 first; empty and longer inputs are untouched.
     */
    private static char[] prepareChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x52);
        }
        return chars;
    }

    /**
     * Each char is XORed in place with 76, 124, 70, 6 or 82, selected by index mod 5; index 6 uses
     * 124.
     */
    private static String decodeString(final char[] chars) {
        char[] d = chars;
        for (int i = 0, x, l = d.length; i < l; i++) {
            switch (i % 5) {
                case 0:
                    x = 76;
                    break;
                case 1:
                    x = 124;
                    break;
                case 2:
                    x = 70;
                    break;
                case 3:
                    x = 6;
                    break;
                default:
                    x = 82;
                    break;
            }
            d[i] = (char) (d[i] ^ x);
        }
        return new String(d).intern();
    }
}
