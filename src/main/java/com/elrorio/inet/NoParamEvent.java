package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class NoParamEvent extends PendingMessage {

    public NoParamEvent(Session session) {
        super(session);
    }

    private static final String name = fromKeyedChars(toKeyedChars(""));

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getParametersString() {
        return "";
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((NoParamEventHandler) eventHandler).onNoParamEvent(this);
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 114;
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
                result = 119;
                break;

            case 1:
                result = 121;
                break;

            case 2:
                result = 126;
                break;

            case 3:
                result = 123;
                break;

            default:
                result = 114;
                break;
        }
        return result;
    }
}
