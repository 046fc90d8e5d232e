package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringParamCommand extends PendingMessage {

    private final String name;

    public StringParamCommand(Session c, String name) {
        super(c);
        Assert.notNull(name);
        this.name = name;
    }

    public String getValue() {
        return this.name;
    }

    @Override
    public String getName() {
        return stringTable[1];
    }

    @Override
    public String getParametersString() {
        return stringTable[0] + name;
    }

    @Override
    protected void accept(EventHandler handler) {
        ((StringParamCommandListener) handler).onNameList(this);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x6a);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x3e :
            i % 5 == 1 ? 0x6d :
            i % 5 == 2 ? 0x3e :
            i % 5 == 3 ? 0x6d : 0x6a));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
