package com.elrorio.inet;


import com.elrorio.util.event.EventHandler;

public final class LongValueEvent extends PendingMessage {


    public LongValueEvent(Session session, long value) {
        super(session);
        this.value = value;
    }


    private final long value;

    public long getValue() {
        return value;
    }


    private static final String[] texts = {fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars(""))};

    @Override
    public String getName() {
        return texts[0];
    }

    @Override
    public String getParametersString() {
        return texts[1] + id + texts[2] + value;
    }

    @Override
    protected void accept(EventHandler eventHandler) {
        ((LongEventHandler) eventHandler).onLongValueEvent(this);
    }


    private static char[] toKeyedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 93;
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
                result = 83;
                break;

            case 1:
                result = 53;
                break;

            case 2:
                result = 16;
                break;

            case 3:
                result = 88;
                break;

            default:
                result = 93;
                break;
        }
        return result;
    }
}
