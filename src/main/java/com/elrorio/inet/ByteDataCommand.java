package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class ByteDataCommand extends ByteCommandBase {

    private final byte[] data;

    public ByteDataCommand(Session c, long id, byte[] data) {
        super(c, id);
        Assert.notNull(data);
        this.data = data;
    }

    public ByteDataCommand(Session c, String data) {
        this(c, nextId(c), StringTools.encode(data, stringTable[0]));
    }

    public byte[] getData() {
        return this.data;
    }

    public String getText() {
        return StringTools.decode(data, stringTable[0]);
    }

    @Override
    public String getName() {
        return stringTable[1];
    }

    @Override
    public String getParametersString() {
        return stringTable[3] + id + stringTable[2] + getText();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((RequestHandler2) handler).handle(this);
    }

    private static char[] prepare(String input) {
        char[] temp = input.toCharArray();
        if (temp.length == 1) {
            temp[0] = (char) (temp[0] ^ 0x3);
        }
        return temp;
    }

    private static String unscramble(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i] ^ (
            i % 5 == 0 ? 0x5f :
            i % 5 == 1 ? 0x14 :
            i % 5 == 2 ? 0x71 :
            i % 5 == 3 ? 0x6f : 0x3));
        }
        return new String(chars).intern();
    }

    private static final String[] stringTable = {
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
}
