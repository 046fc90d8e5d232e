package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public final class FlaggedDataCommand
        extends ByteStreamRequest {

    public static final String NAME = unscramble(prepare(""));
    private static final String[] stringTable = {
            unscramble(prepare("")),
            unscramble(prepare("")),
    };
    public static final byte[] DEFAULT_PREFIX = StringTools.encode(NAME, stringTable[0]);
    private final byte[] data;

    public FlaggedDataCommand(Session c, long id, boolean stopable, byte[] data) {
        super(c, id, DEFAULT_PREFIX, stopable);
        Assert.notNull(data);
        this.data = data;
    }

    public FlaggedDataCommand(Session c, long id, boolean stopable, String text) {
        this(c, id, stopable, StringTools.encode(text, stringTable[0]));
    }

    public byte[] getData() {
        return this.data;
    }

    public String getText() {
        return StringTools.decode(this.data, stringTable[0]);
    }

    @Override
    public String getParametersString() {
        return super.getParametersString() + stringTable[1] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((Stoppable) handler).handle(this);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x74);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x2d :
            i % 5 == 1 ? 0x2 :
            i % 5 == 2 ? 0x34 :
            i % 5 == 3 ? 0x23 : 0x74));
        }
        return new String(chars).intern();
    }
}
