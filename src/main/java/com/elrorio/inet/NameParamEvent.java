/*
 * Event raised on a Session that carries one string parameter and is dispatched to a TransferQueue
 * handler. getParametersString joins a fixed label with the parameter for display.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class NameParamEvent extends PendingMessage {

    /**
     * The parameter is checked with Assert.isValidString before it is stored, and the source is
     * passed on to PendingMessage.
     */
    public NameParamEvent(Session source, String parameter) {
        super(source);
        Assert.isValidString(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    @Override
    public String getName() {
        // strings[0] holds the name and strings[1] the label that goes before the parameter;
        // ValueParamEvent uses the opposite slots.
        return strings[0];
    }

    @Override
    public String getParametersString() {
        return strings[1] + parameter;
    }

    /**
     * The handler passed in must be a TransferQueue, because any other EventHandler makes the cast
     * throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((TransferQueue) handler).visit(this);
    }

    private final String parameter;
    private static final String strings[];

    static {
        strings = (new String[]{
                decodeString(toKeyChars("")), decodeString(toKeyChars(""))
        });
    }

    private static char[] toKeyChars(String pid) {
        final char[] chars = pid.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 7;
        }
        return chars;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(final char[] s) {
        for (int i = 0, l = s.length; i < l; i++) {
            s[i] ^= getCipherChar(i);
        }
        return new String(s).intern();
    }

    private static int getCipherChar(int index) {
        switch (index % 5) {
            case 0:
                return '\177';
            case 1:
                return '\037';
            case 2:
                return 'Y';
            case 3:
                return ';';
            default:
                return '\007';
        }
    }
}
