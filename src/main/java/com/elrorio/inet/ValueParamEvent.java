/*
 * Event raised on a Session that carries one string parameter and is dispatched to a
 * ValueParamEventHandler. It matches NameParamEvent except for the handler type and the slot that
 * holds the name.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueParamEvent extends PendingMessage {

    /**
     * The parameter is checked with Assert.isValidString before it is stored, and the source goes
     * to PendingMessage.
     */
    public ValueParamEvent(Session source, String parameter) {
        super(source);
        Assert.isValidString(parameter);
        this.parameter = parameter;
    }

    public String getParameter() {
        return parameter;
    }

    /**
     * strings[1] holds the name and strings[0] the label that getParametersString puts before the
     * parameter.
     */
    @Override
    public String getName() {
        return strings[1];
    }

    @Override
    public String getParametersString() {
        return strings[0] + parameter;
    }

    /**
     * A handler that is not a ValueParamEventHandler makes the cast throw ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ValueParamEventHandler) handler).visit(this);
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
            chars[0] ^= 73;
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
                return '\n';
            case 1:
                return 'T';
            case 2:
                return '"';
            case 3:
                return 'n';
            default:
                return 'I';
        }
    }
}
