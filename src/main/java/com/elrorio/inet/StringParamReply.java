package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParamReply extends PendingMessage {

    private final String value;

    public StringParamReply(Session c, String value) {
        super(c);
        Assert.notNull(value);
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    @Override
    public String getName() {
        return stringTable[0];
    }

    @Override
    public String getParametersString() {
        return stringTable[1] + value;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringReplyHandler) handler).handle(this);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x72);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0xe :
            i % 5 == 1 ? 0x25 :
            i % 5 == 2 ? 0x41 :
            i % 5 == 3 ? 0x45 : 0x72));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
