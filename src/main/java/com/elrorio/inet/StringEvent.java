package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringEvent extends PendingMessage {

    public StringEvent(Session session, String value) {
        super(session);
        Assert.isValidString(value);
        this.value = value;
    }


    private final String value;

    public String getValue() {
        return value;
    }


    public static final String FIRST_VALUE = "";
    public static final String SECOND_VALUE = "";
    public static final String THIRD_VALUE = "";
    public static final String FOURTH_VALUE = "";
    private static final String[] texts = {fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars(""))};

    @Override
    public String getName() {
        return texts[0];
    }

    @Override
    public String getParametersString() {
        return texts[1] + value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((EventSource) eventHandler).onStringEvent(this);
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 32;
        }
        return chars;
    }

    // XOR-decodes a stored string constant in place
    private static String fromKeyedChars(char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= getCipherKey(i);
        }
        return new String(chars).intern();
    }

    private static int getCipherKey(int i) {
        int result;
        switch (i % 5) {
            case 0:
                result = 45;
                break;

            case 1:
                result = 96;
                break;

            case 2:
                result = 77;
                break;

            case 3:
                result = 91;
                break;

            default:
                result = 32;
                break;
        }
        return result;
    }
}
